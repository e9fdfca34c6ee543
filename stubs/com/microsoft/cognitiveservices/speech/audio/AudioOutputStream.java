// Stand-in for the Azure Speech SDK (served by no registry here).
package com.microsoft.cognitiveservices.speech.audio;

public abstract class AudioOutputStream implements AutoCloseable {
  public static PushAudioOutputStream createPushStream(PushAudioOutputStreamCallback callback) {
    return new PushAudioOutputStream(callback);
  }
}
