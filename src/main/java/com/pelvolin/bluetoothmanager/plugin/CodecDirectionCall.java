/*
 * Captures a codec direction with its session, tag, generation and detail so that a later invoke
 * can run one of two operations on it. Kind 0 finishes an utterance and any other kind stops the
 * encoder after start. invoke returns whatever that static call returns.
 */
package com.pelvolin.bluetoothmanager.plugin;

import kotlin.jvm.functions.Function0;

/**
 * 按 kind 分派的 Function0，调用 JieliCallCodecDirection 上对应的操作。
 */
public final class CodecDirectionCall implements Function0 {
    public final int kind;
    public final JieliCallCodecDirection direction;
    public final long session;
    public final String tag;
    public final long generation;
    public final String detail;

    public CodecDirectionCall(JieliCallCodecDirection direction, long session, String tag, long generation, String detail, int kind) {
        this.kind = kind;
        this.direction = direction;
        this.session = session;
        this.tag = tag;
        this.generation = generation;
        this.detail = detail;
    }

    @Override
    public final Object invoke() {
        // Only 0 is tested, so every other value, including a negative one, takes the stop-encoder
        // branch.
        switch (kind) {
            case 0:
                return JieliCallCodecDirection.runFinishUtterance(this.direction, this.session, this.tag, this.generation, this.detail);
            default:
                return JieliCallCodecDirection.runStopEncoderAfterStart(this.direction, this.session, this.tag, this.generation, this.detail);
        }
    }
}
