// Stand-in for the iFlytek SparkChain SDK (cloud engines, served by no registry here). No cloud is
// reached: init() takes any non-blank app id, key and secret as given (18000 if one is blank),
// and the engines in asr, tts, its and rtasr answer only while the SDK is initialised.
package com.iflytek.sparkchain.core;

import android.content.Context;

public final class SparkChain {
  private static final SparkChain INSTANCE = new SparkChain();
  private volatile boolean initialized;

  public static SparkChain getInst() {
    return INSTANCE;
  }

  public int init(Context context, SparkChainConfig config) {
    if (blank(config.appID) || blank(config.apiKey) || blank(config.apiSecret)) return 18000;
    initialized = true;
    return 0;
  }

  public int unInit() {
    initialized = false;
    return 0;
  }

  /** 0 while initialised, else the SDK's "not initialised" code, 18001. */
  public static int check() {
    return INSTANCE.initialized ? 0 : 18001;
  }

  /** 16-bit mono PCM at the given rate, described by its length and loudness. */
  public static String describeAudio(byte[] pcm, int rate) {
    int samples = pcm.length / 2;
    double sum = 0;
    for (int i = 0; i + 1 < pcm.length; i += 2) {
      short sample = (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8));
      sum += (double) sample * sample;
    }
    long rms = samples == 0 ? 0 : Math.round(Math.sqrt(sum / samples));
    return (samples * 1000L / rate) + " ms of audio, loudness " + rms;
  }

  private static boolean blank(String value) {
    return value == null || value.isBlank();
  }
}
