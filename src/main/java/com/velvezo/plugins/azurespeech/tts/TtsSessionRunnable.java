/*
 * Defers an argument-free lifecycle action on a TTS session, chosen by kind: 0 ends the text
 * stream, 1 disposes the session, and any other value stops it.
 */
package com.velvezo.plugins.azurespeech.tts;

public final class TtsSessionRunnable implements Runnable {
    public final int kind;
    public final AzureTtsManager.TtsSession session;

    public TtsSessionRunnable(AzureTtsManager.TtsSession session, int kind) {
        this.kind = kind;
        this.session = session;
    }

    @Override
    public final void run() {
        // run passes the stored session through unchecked, so the same reference reaches whichever
        // helper kind selects.
        switch (this.kind) {
            case 0:
                AzureTtsManager.TtsSession.runEndTextStream(this.session);
                return;
            case 1:
                AzureTtsManager.TtsSession.runDispose(this.session);
                return;
            default:
                AzureTtsManager.TtsSession.runStop(this.session);
        }
    }
}
