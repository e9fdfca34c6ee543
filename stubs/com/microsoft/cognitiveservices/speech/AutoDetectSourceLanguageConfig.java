// Stand-in for the Azure Speech SDK (served by no registry here): the candidate languages.
package com.microsoft.cognitiveservices.speech;

import java.util.List;

public final class AutoDetectSourceLanguageConfig implements AutoCloseable {
  final List<String> languages;

  private AutoDetectSourceLanguageConfig(List<String> languages) {
    this.languages = languages;
  }

  public static AutoDetectSourceLanguageConfig fromLanguages(List<String> languages) {
    return new AutoDetectSourceLanguageConfig(languages);
  }

  @Override
  public void close() {
  }
}
