// Stand-in for the Azure Speech SDK (served by no registry here): a request whose text is
// written in pieces; each piece is spoken as it arrives, and finishInput() ends the request.
package com.microsoft.cognitiveservices.speech;

import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

public final class SpeechSynthesisRequest implements AutoCloseable {
  private final SpeechSynthesisInputStream inputStream = new SpeechSynthesisInputStream();
  final CompletableFuture<SpeechSynthesisResult> result = new CompletableFuture<>();
  Consumer<String> speaker;

  public SpeechSynthesisRequest(SpeechSynthesisRequestInputType inputType) {
  }

  public SpeechSynthesisInputStream getInputStream() {
    return inputStream;
  }

  public void finishInput() {
    result.complete(new SpeechSynthesisResult(ResultReason.SynthesizingAudioCompleted, null));
  }

  @Override
  public void close() {
  }

  public enum SpeechSynthesisRequestInputType {
    TextStream
  }

  public final class SpeechSynthesisInputStream implements AutoCloseable {
    public void write(String text) {
      if (result.isDone()) throw new IllegalStateException("The request's input is finished");
      speaker.accept(text);
    }

    @Override
    public void close() {
    }
  }
}
