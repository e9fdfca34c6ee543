/*
 * Captures a codec direction, a session, a tag, a generation and one payload whose type depends on
 * the kind, so that a decoder or encoder step can run later. Kind 0 runs the decoder stop callback
 * and kind 1 completes the decoder, both with a DecoderState; any other kind writes encoded input
 * from a byte array. invoke returns the result of the static call.
 */
package com.pelvolin.bluetoothmanager.plugin;

import kotlin.jvm.functions.Function0;

/**
 * 按 kind 分派的 Function0：kind 0/1 的 payload 为 DecoderState，其余为 byte[]。
 */
public final class CodecStateInvoker implements Function0 {
    public final int kind;
    public final JieliCallCodecDirection direction;
    public final long session;
    public final String tag;
    public final long generation;
    /**
     * The payload is declared as Object so that one class can carry both payload types. The cast
     * in invoke must match the kind, or it throws ClassCastException.
     */
    public final Object payload;

    public CodecStateInvoker(JieliCallCodecDirection direction, long session, String tag, long generation, Object payload, int kind) {
        this.kind = kind;
        this.direction = direction;
        this.session = session;
        this.tag = tag;
        this.generation = generation;
        this.payload = payload;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                return JieliCallCodecDirection.runDecoderStopCallback(this.direction, this.session, this.tag, this.generation, (JieliCallCodecDirection.DecoderState) this.payload);
            case 1:
                return JieliCallCodecDirection.runCompleteDecoder(this.direction, this.session, this.tag, this.generation, (JieliCallCodecDirection.DecoderState) this.payload);
            default:
                return JieliCallCodecDirection.runWriteEncodedInput(this.direction, this.session, this.tag, this.generation, (byte[]) this.payload);
        }
    }
}
