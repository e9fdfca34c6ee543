// Stand-in for the Azure Speech SDK (served by no registry here).
package com.microsoft.cognitiveservices.speech.audio;

public abstract class AudioInputStream implements AutoCloseable {
  public static PushAudioInputStream createPushStream(AudioStreamFormat format) {
    return new PushAudioInputStream(format);
  }

  @Override
  public void close() {
  }
}
