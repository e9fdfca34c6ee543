// Stand-in for the Azure Speech SDK (served by no registry here). No cloud service is reached:
// any non-blank key and region (or endpoint) are accepted, a blank one fails like a refused
// sign-in when speech is recognised or synthesised.
package com.microsoft.cognitiveservices.speech;

import java.net.URI;

public final class SpeechConfig extends PropertyCollection implements AutoCloseable {
  final boolean signedIn;
  String recognitionLanguage;
  private String voiceName;

  private SpeechConfig(String key, String place) {
    signedIn = key != null && !key.isBlank() && place != null && !place.isBlank();
  }

  public static SpeechConfig fromSubscription(String subscriptionKey, String region) {
    return new SpeechConfig(subscriptionKey, region);
  }

  public static SpeechConfig fromEndpoint(URI endpoint, String subscriptionKey) {
    return new SpeechConfig(subscriptionKey, endpoint.getHost());
  }

  public void setSpeechRecognitionLanguage(String language) {
    recognitionLanguage = language;
  }

  public String getSpeechSynthesisVoiceName() {
    return voiceName;
  }

  public void setSpeechSynthesisVoiceName(String name) {
    voiceName = name;
  }

  public void setSpeechSynthesisOutputFormat(SpeechSynthesisOutputFormat format) {
  }

  @Override
  public void close() {
  }
}
