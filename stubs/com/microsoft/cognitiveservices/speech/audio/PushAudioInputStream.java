// Stand-in for the Azure Speech SDK (served by no registry here): audio pushed by the app, handed
// to the recognizer that reads it; close() ends the stream (the reader gets null).
package com.microsoft.cognitiveservices.speech.audio;

import java.util.function.Consumer;

public final class PushAudioInputStream extends AudioInputStream {
  public final AudioStreamFormat format;
  private Consumer<byte[]> reader;
  private boolean closed;

  PushAudioInputStream(AudioStreamFormat format) {
    this.format = format;
  }

  public synchronized void setReader(Consumer<byte[]> reader) {
    this.reader = reader;
  }

  public synchronized void write(byte[] data) {
    if (closed) throw new IllegalStateException("The stream is closed");
    if (reader != null) reader.accept(data.clone());
  }

  @Override
  public synchronized void close() {
    if (closed) return;
    closed = true;
    if (reader != null) reader.accept(null);
  }
}
