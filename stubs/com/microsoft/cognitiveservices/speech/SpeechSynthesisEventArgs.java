// Stand-in for the Azure Speech SDK (served by no registry here).
package com.microsoft.cognitiveservices.speech;

public final class SpeechSynthesisEventArgs {
  private final SpeechSynthesisResult result;

  SpeechSynthesisEventArgs(SpeechSynthesisResult result) {
    this.result = result;
  }

  public SpeechSynthesisResult getResult() {
    return result;
  }
}
