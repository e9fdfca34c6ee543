// Stand-in for the iFlytek AIKit SDK (served by no registry): parameters and inputs of a call.
package com.iflytek.aikit.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AiRequest {
  public abstract static class Payload {
    final String key;
    byte[] data = new byte[0];
    AiStatus status = AiStatus.ONCE;

    Payload(String key) {
      this.key = key;
    }
  }

  final Map<String, Object> params;
  final List<Payload> payloads;

  private AiRequest(Builder builder) {
    this.params = builder.params;
    this.payloads = builder.payloads;
  }

  public static Builder builder() {
    return new Builder();
  }

  public static class Builder {
    private final Map<String, Object> params = new HashMap<>();
    private final List<Payload> payloads = new ArrayList<>();

    public Builder param(String key, Object value) {
      params.put(key, value);
      return this;
    }

    public Builder payload(Payload payload) {
      payloads.add(payload);
      return this;
    }

    public AiRequest build() {
      return new AiRequest(this);
    }
  }
}
