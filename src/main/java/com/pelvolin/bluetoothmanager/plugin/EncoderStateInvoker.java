/*
 * Captures an encoder step on a JieliCallCodecDirection together with a session, a tag, a
 * generation, a detail and an EncoderState, so that it can run later as a Function0. Kind 0 posts
 * the encoder completion, 1 completes the encoder, and any other value handles the encoder having
 * started. All three branches pass the six values in the same order and return the result of the
 * helper.
 */
package com.pelvolin.bluetoothmanager.plugin;

import kotlin.jvm.functions.Function0;

/**
 * 按 kind 分派的 Function0，以 EncoderState 调用 JieliCallCodecDirection 上对应的操作。
 */
public final class EncoderStateInvoker implements Function0 {
    public final int kind;
    public final JieliCallCodecDirection direction;
    public final long session;
    public final String tag;
    public final long generation;
    public final String detail;
    /**
     * The same EncoderState reference goes to whichever helper runs; nothing in this class copies
     * it or checks it.
     */
    public final JieliCallCodecDirection.EncoderState state;

    public EncoderStateInvoker(JieliCallCodecDirection direction, long session, String tag, long generation, String detail, JieliCallCodecDirection.EncoderState state, int kind) {
        this.kind = kind;
        this.direction = direction;
        this.session = session;
        this.tag = tag;
        this.generation = generation;
        this.detail = detail;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                return JieliCallCodecDirection.runPostCompleteEncoder(this.direction, this.session, this.tag, this.generation, this.detail, this.state);
            case 1:
                return JieliCallCodecDirection.runCompleteEncoder(this.direction, this.session, this.tag, this.generation, this.detail, this.state);
            default:
                return JieliCallCodecDirection.runHandleEncoderStarted(this.direction, this.session, this.tag, this.generation, this.detail, this.state);
        }
    }
}
