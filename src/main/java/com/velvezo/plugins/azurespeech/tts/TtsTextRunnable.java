/*
 * Defers a text-carrying action on a TTS session: kind 0 sends the text as an error, while every
 * other kind writes it as a text chunk when run executes.
 */
package com.velvezo.plugins.azurespeech.tts;

public final class TtsTextRunnable implements Runnable {
    public final int kind;
    public final AzureTtsManager.TtsSession session;
    public final String text;

    public TtsTextRunnable(AzureTtsManager.TtsSession session, String text, int kind) {
        this.kind = kind;
        this.session = session;
        this.text = text;
    }

    @Override
    public final void run() {
        // Any non-zero kind, not only 1, takes the chunk-writing branch.
        switch (this.kind) {
            case 0:
                AzureTtsManager.TtsSession.runSendError(this.session, this.text);
                return;
            default:
                AzureTtsManager.TtsSession.runWriteTextChunk(this.session, this.text);
        }
    }
}
