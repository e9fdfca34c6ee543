// Stand-in for the iFlytek AIKit SDK (served by no registry): a text input of a request.
package com.iflytek.aikit.core;

import java.nio.charset.StandardCharsets;

public class AiText extends AiRequest.Payload {
  public static final String ENCODING_UTF8 = "utf8";
  public static final String COMPRESS_RAW = "raw";
  public static final String FORMAT_PLAIN = "plain";

  private AiText(String key) {
    super(key);
  }

  public static AiText get(String key) {
    return new AiText(key);
  }

  public AiText encoding(String encoding) {
    return this;
  }

  public AiText compress(String compress) {
    return this;
  }

  public AiText format(String format) {
    return this;
  }

  public AiText data(String text) {
    this.data = text.getBytes(StandardCharsets.UTF_8);
    return this;
  }

  public AiText once() {
    this.status = AiStatus.ONCE;
    return this;
  }

  public AiText valid() {
    return this;
  }
}
