/*
 * Adapts a two-argument error callback into JieliCallCodecDirection.runNativeEncoderError. It adds
 * the captured direction, tag, session, detail and EncoderState around the incoming code and
 * message.
 */
package com.pelvolin.bluetoothmanager.plugin;

import kotlin.jvm.functions.Function2;

/**
 * 接收 (Integer, String) 的 Function2，转交给 JieliCallCodecDirection 处理编码器错误。
 */
public final class CodecPairFunction implements Function2 {
    public final JieliCallCodecDirection direction;
    public final String tag;
    public final long session;
    public final String detail;
    public final JieliCallCodecDirection.EncoderState state;

    public CodecPairFunction(JieliCallCodecDirection direction, String tag, long session, String detail, JieliCallCodecDirection.EncoderState state) {
        this.direction = direction;
        this.tag = tag;
        this.session = session;
        this.detail = detail;
        this.state = state;
    }

    @Override
    public final Object invoke(Object code, Object message) {
        // The code is cast from Object to int, so a null or non-Integer code throws. The helper
        // takes the tag before the session, the reverse of the order used by the other codec
        // wrappers.
        return JieliCallCodecDirection.runNativeEncoderError(this.direction, this.tag, this.session, this.detail, (int) code, (String) message, this.state);
    }
}
