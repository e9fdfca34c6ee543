// Stand-in for the iFlytek AIKit SDK (served by no registry): the credentials of initEntry.
package com.iflytek.aikit.core;

public class BaseLibrary {
  public static class Params {
    String appId;
    String apiKey;
    String apiSecret;
    String workDir;

    public static Params builder() {
      return new Params();
    }

    public Params appId(String appId) {
      this.appId = appId;
      return this;
    }

    public Params apiKey(String apiKey) {
      this.apiKey = apiKey;
      return this;
    }

    public Params apiSecret(String apiSecret) {
      this.apiSecret = apiSecret;
      return this;
    }

    public Params customDeviceId(String deviceId) {
      return this;
    }

    public Params workDir(String workDir) {
      this.workDir = workDir;
      return this;
    }

    public Params authInterval(int seconds) {
      return this;
    }

    public Params build() {
      return this;
    }
  }
}
