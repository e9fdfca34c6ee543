/*
 * Pairs a TTS result with its target so a callback can be posted and run later; kinds 0 and 1
 * report the write and close outcomes of an audio sink, and any other kind reports completion of a
 * TTS session.
 */
package com.velvezo.plugins.azurespeech.tts;

import com.velvezo.plugins.azurespeech.core.AzureSpeechAsrTtsResult;

public final class TtsCallbackRunnable implements Runnable {
    public final int kind;
    /**
     * Held as Object because it is either a FlutterAudioSink or a TtsSession; run casts it
     * according to kind, so a mismatched target and kind throw ClassCastException.
     */
    public final Object target;
    public final AzureSpeechAsrTtsResult result;

    public TtsCallbackRunnable(Object target, AzureSpeechAsrTtsResult result, int kind) {
        this.kind = kind;
        this.target = target;
        this.result = result;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                AzureTtsManager.FlutterAudioSink.postWriteResult((AzureTtsManager.FlutterAudioSink) this.target, this.result);
                return;
            }
            case 1: {
                AzureTtsManager.FlutterAudioSink.postCloseResult((AzureTtsManager.FlutterAudioSink) this.target, this.result);
                return;
            }
            default: {
                AzureTtsManager.TtsSession.runEmitCompletion((AzureTtsManager.TtsSession) this.target, this.result);
            }
        }
    }
}
