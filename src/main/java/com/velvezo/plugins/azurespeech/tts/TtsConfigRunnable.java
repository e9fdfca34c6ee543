/*
 * Defers starting a TTS session with a given configuration: kind 0 starts a streaming text input,
 * and any other kind performs a plain start, both receiving the stored session and config when run
 * executes.
 */
package com.velvezo.plugins.azurespeech.tts;

import com.velvezo.plugins.azurespeech.core.AzureSpeechTtsConfig;

public final class TtsConfigRunnable implements Runnable {
    public final int kind;
    public final AzureSpeechTtsConfig config;
    public final AzureTtsManager.TtsSession session;

    public TtsConfigRunnable(AzureTtsManager.TtsSession session, AzureSpeechTtsConfig config, int kind) {
        this.kind = kind;
        this.session = session;
        this.config = config;
    }

    @Override
    public final void run() {
        // Only 0 selects the text-stream start; every other kind, negatives included, falls to
        // runStart.
        switch (this.kind) {
            case 0:
                AzureTtsManager.TtsSession.runStartTextStream(this.session, this.config);
                return;
            default:
                AzureTtsManager.TtsSession.runStart(this.session, this.config);
        }
    }
}
