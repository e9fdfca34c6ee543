// Stand-in for the Azure Speech SDK (served by no registry here).
package com.microsoft.cognitiveservices.speech;

public final class SpeechSynthesisResult implements AutoCloseable {
  private final ResultReason reason;
  final String errorDetails;
  private final PropertyCollection properties = new PropertyCollection();

  SpeechSynthesisResult(ResultReason reason, String errorDetails) {
    this.reason = reason;
    this.errorDetails = errorDetails;
  }

  public ResultReason getReason() {
    return reason;
  }

  public PropertyCollection getProperties() {
    return properties;
  }

  /**
   * Identity-hash text here, whereas the SDK's result ids are unique.
   */
  public String getResultId() {
    return Integer.toHexString(System.identityHashCode(this));
  }

  @Override
  public void close() {
  }
}
