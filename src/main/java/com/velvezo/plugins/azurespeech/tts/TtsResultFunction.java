/*
 * Stateless Function1 that takes a kotlin.Result and passes it to one of four static checks chosen
 * by kind: sink close, sink write, session emit, or session send-error for any value other than 0
 * to 2.
 */
package com.velvezo.plugins.azurespeech.tts;

import kotlin.Result;
import kotlin.jvm.functions.Function1;

public final class TtsResultFunction implements Function1 {
    public final int kind;

    public TtsResultFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object value) {
        int i = this.kind;
        // The cast happens before the switch, so a non-Result value fails whatever the kind.
        Result it = (Result) value;
        switch (i) {
            case 0:
                return AzureTtsManager.FlutterAudioSink.checkCloseResult(it);
            case 1:
                return AzureTtsManager.FlutterAudioSink.checkWriteResult(it);
            case 2:
                return AzureTtsManager.TtsSession.checkEmitResult(it);
            default:
                return AzureTtsManager.TtsSession.checkSendErrorResult(it);
        }
    }
}
