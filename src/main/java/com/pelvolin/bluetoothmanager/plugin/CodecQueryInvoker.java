/*
 * Defers one of three decoder steps on a JieliCallCodecDirection, each identified by a session, a
 * tag and a generation. Kind 0 may emit a drain, kind 1 closes decoder input, and any other value
 * starts the decoder on a worker. invoke returns the result of the helper.
 */
package com.pelvolin.bluetoothmanager.plugin;

import kotlin.jvm.functions.Function0;

/**
 * 按 kind 分派的 Function0，调用 JieliCallCodecDirection 上对应的操作。
 */
public final class CodecQueryInvoker implements Function0 {
    public final int kind;
    public final JieliCallCodecDirection direction;
    public final long session;
    public final String tag;
    /**
     * Every branch forwards these three values unchanged, in the order session, tag, generation.
     */
    public final long generation;

    public CodecQueryInvoker(JieliCallCodecDirection direction, long session, String tag, long generation, int kind) {
        this.kind = kind;
        this.direction = direction;
        this.session = session;
        this.tag = tag;
        this.generation = generation;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                return JieliCallCodecDirection.runMaybeEmitDrain(this.direction, this.session, this.tag, this.generation);
            case 1:
                return JieliCallCodecDirection.runCloseDecoderInput(this.direction, this.session, this.tag, this.generation);
            default:
                return JieliCallCodecDirection.runStartDecoderOnWorker(this.direction, this.session, this.tag, this.generation);
        }
    }
}
