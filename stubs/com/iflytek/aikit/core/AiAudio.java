// Stand-in for the iFlytek AIKit SDK (served by no registry): an audio input of a request.
package com.iflytek.aikit.core;

public class AiAudio extends AiRequest.Payload {
  public static final String ENCODING_DEFAULT = "raw";

  private AiAudio(String key) {
    super(key);
  }

  public static AiAudio get(String key) {
    return new AiAudio(key);
  }

  public AiAudio encoding(String encoding) {
    return this;
  }

  public AiAudio data(byte[] data) {
    this.data = data;
    return this;
  }

  public AiAudio status(AiStatus status) {
    this.status = status;
    return this;
  }

  public AiAudio valid() {
    return this;
  }
}
