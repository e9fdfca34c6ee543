// Stand-in for the Azure Speech SDK (served by no registry here): a PCM format.
package com.microsoft.cognitiveservices.speech.audio;

public final class AudioStreamFormat {
  public final long samplesPerSecond;
  public final short bitsPerSample;
  public final short channels;

  private AudioStreamFormat(long samplesPerSecond, short bitsPerSample, short channels) {
    this.samplesPerSecond = samplesPerSecond;
    this.bitsPerSample = bitsPerSample;
    this.channels = channels;
  }

  public static AudioStreamFormat getWaveFormatPCM(long samplesPerSecond, short bitsPerSample, short channels) {
    return new AudioStreamFormat(samplesPerSecond, bitsPerSample, channels);
  }
}
