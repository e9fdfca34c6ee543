// Stand-in for the Azure Speech SDK (served by no registry here): the language a result was
// heard in.
package com.microsoft.cognitiveservices.speech;

public final class AutoDetectSourceLanguageResult {
  private final String language;

  private AutoDetectSourceLanguageResult(String language) {
    this.language = language;
  }

  public static AutoDetectSourceLanguageResult fromResult(SpeechRecognitionResult result) {
    return new AutoDetectSourceLanguageResult(result.language);
  }

  public String getLanguage() {
    return language;
  }
}
