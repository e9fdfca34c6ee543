// Stand-in for the Azure Speech SDK (served by no registry here): the one output format in use.
package com.microsoft.cognitiveservices.speech;

public enum SpeechSynthesisOutputFormat {
  Raw16Khz16BitMonoPcm
}
