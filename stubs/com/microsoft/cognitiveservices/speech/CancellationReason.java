// Stand-in for the Azure Speech SDK (served by no registry here).
package com.microsoft.cognitiveservices.speech;

public enum CancellationReason {
  Error, EndOfStream
}
