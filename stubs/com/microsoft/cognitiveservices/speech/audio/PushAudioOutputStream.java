// Stand-in for the Azure Speech SDK (served by no registry here): synthesised audio handed to the
// app's callback until the stream is closed (which leaves closing the callback to the app).
package com.microsoft.cognitiveservices.speech.audio;

public final class PushAudioOutputStream extends AudioOutputStream {
  private final PushAudioOutputStreamCallback callback;

  PushAudioOutputStream(PushAudioOutputStreamCallback callback) {
    this.callback = callback;
  }

  private volatile boolean closed;

  public void write(byte[] data) {
    if (!closed) callback.write(data);
  }

  @Override
  public void close() {
    closed = true;
  }
}
