// Stand-in for the Azure Speech SDK (served by no registry here).
package com.microsoft.cognitiveservices.speech;

public class SpeechRecognitionEventArgs extends SessionEventArgs {
  private final SpeechRecognitionResult result;

  SpeechRecognitionEventArgs(SpeechRecognitionResult result) {
    this.result = result;
  }

  public SpeechRecognitionResult getResult() {
    return result;
  }
}
