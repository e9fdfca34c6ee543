// Stand-in for the Azure Speech SDK (served by no registry here).
package com.microsoft.cognitiveservices.speech;

public final class SpeechRecognitionResult {
  private final ResultReason reason;
  private final String text;
  final String language;

  SpeechRecognitionResult(ResultReason reason, String text, String language) {
    this.reason = reason;
    this.text = text;
    this.language = language;
  }

  public ResultReason getReason() {
    return reason;
  }

  public String getText() {
    return text;
  }
}
