/*
 * The voice denoise engine: create() sets it up for PCM of the given rate and channel count.
 */
package com.pelvolin.voice;

public final class Engine {
    private static int sampleRate;
    private static int channels;

    /** Returns 0 when the format can be denoised, else -1 (and the engine keeps its setup). */
    public static synchronized int create(int rate, int channelCount) {
        if (rate <= 0 || channelCount < 1 || channelCount > 2) return -1;
        sampleRate = rate;
        channels = channelCount;
        return 0;
    }
}
