// Stand-in for the Azure Speech SDK (served by no registry here): where audio comes from or goes.
package com.microsoft.cognitiveservices.speech.audio;

public final class AudioConfig implements AutoCloseable {
  public final PushAudioInputStream input;
  public final PushAudioOutputStream output;

  private AudioConfig(PushAudioInputStream input, PushAudioOutputStream output) {
    this.input = input;
    this.output = output;
  }

  public static AudioConfig fromStreamInput(AudioInputStream stream) {
    return new AudioConfig((PushAudioInputStream) stream, null);
  }

  public static AudioConfig fromStreamOutput(AudioOutputStream stream) {
    return new AudioConfig(null, (PushAudioOutputStream) stream);
  }

  @Override
  public void close() {
  }
}
