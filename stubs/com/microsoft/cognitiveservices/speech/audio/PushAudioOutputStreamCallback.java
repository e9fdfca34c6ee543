// Stand-in for the Azure Speech SDK (served by no registry here).
package com.microsoft.cognitiveservices.speech.audio;

public abstract class PushAudioOutputStreamCallback {
  public abstract int write(byte[] dataBuffer);

  public abstract void close();
}
