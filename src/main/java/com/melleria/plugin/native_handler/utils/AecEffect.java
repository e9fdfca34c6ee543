/*
 * Voice enhancement for one audio session: the platform's acoustic echo canceler and noise
 * suppressor, where the device has them.
 */
package com.melleria.plugin.native_handler.utils;

import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.NoiseSuppressor;

/**
 * The fields are static, so the process has one pair of effects, and a new session replaces the
 * one before it.
 */
public final class AecEffect {
    private static AcousticEchoCanceler echoCanceler;
    private static NoiseSuppressor noiseSuppressor;

    private AecEffect() {
    }

    public static boolean isAvailable() {
        return AcousticEchoCanceler.isAvailable();
    }

    /**
     * Synchronized with releaseVoiceEnhance, so both fields change together. Releasing first frees
     * the effects of the previous session id.
     */
    public static synchronized void initVoiceEnhance(int audioSessionId) {
        releaseVoiceEnhance();
        if (AcousticEchoCanceler.isAvailable()) {
            echoCanceler = AcousticEchoCanceler.create(audioSessionId);
            // Create may return null. The field then stays null and nothing is enabled.
            if (echoCanceler != null) echoCanceler.setEnabled(true);
        }
        if (NoiseSuppressor.isAvailable()) {
            noiseSuppressor = NoiseSuppressor.create(audioSessionId);
            if (noiseSuppressor != null) noiseSuppressor.setEnabled(true);
        }
    }

    public static synchronized void releaseVoiceEnhance() {
        if (echoCanceler != null) echoCanceler.release();
        if (noiseSuppressor != null) noiseSuppressor.release();
        // The fields are cleared after release, so a second call does not release the same effect
        // again.
        echoCanceler = null;
        noiseSuppressor = null;
    }
}
