// Stand-in for the Azure Speech SDK (served by no registry here).
package com.microsoft.cognitiveservices.speech;

public final class SpeechSynthesisCancellationDetails {
  private final String errorDetails;

  private SpeechSynthesisCancellationDetails(String errorDetails) {
    this.errorDetails = errorDetails;
  }

  public static SpeechSynthesisCancellationDetails fromResult(SpeechSynthesisResult result) {
    return new SpeechSynthesisCancellationDetails(result.errorDetails);
  }

  public CancellationReason getReason() {
    // Fixed at Error here; the SDK reads the reason from the result.
    return CancellationReason.Error;
  }

  public String getErrorDetails() {
    return errorDetails;
  }
}
