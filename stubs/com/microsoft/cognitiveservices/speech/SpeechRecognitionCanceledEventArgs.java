// Stand-in for the Azure Speech SDK (served by no registry here).
package com.microsoft.cognitiveservices.speech;

/**
 * Carries no error code, unlike the SDK's getErrorCode.
 */
public final class SpeechRecognitionCanceledEventArgs extends SpeechRecognitionEventArgs {
  private final CancellationReason reason;
  private final String errorDetails;

  SpeechRecognitionCanceledEventArgs(CancellationReason reason, String errorDetails) {
    super(new SpeechRecognitionResult(ResultReason.Canceled, "", null));
    this.reason = reason;
    this.errorDetails = errorDetails;
  }

  public CancellationReason getReason() {
    return reason;
  }

  public String getErrorDetails() {
    return errorDetails;
  }
}
