// Stand-in for the Azure Speech SDK (served by no registry here): the property names in use.
package com.microsoft.cognitiveservices.speech;

public enum PropertyId {
  SpeechServiceConnection_LanguageIdMode,
  SpeechServiceResponse_SynthesisFirstByteLatencyMs,
  SpeechServiceResponse_SynthesisFinishLatencyMs,
  SpeechServiceResponse_SynthesisNetworkLatencyMs,
  SpeechServiceResponse_SynthesisServiceLatencyMs,
  SpeechSynthesis_FrameTimeoutInterval,
  SpeechSynthesis_RtfTimeoutThreshold
}
