// Stand-in for the iFlytek SparkChain SDK (cloud engines, served by no registry here): the
// settings that init() takes.
package com.iflytek.sparkchain.core;

public final class SparkChainConfig {
  String appID;
  String apiKey;
  String apiSecret;

  public static SparkChainConfig builder() {
    return new SparkChainConfig();
  }

  public SparkChainConfig appID(String appID) {
    this.appID = appID;
    return this;
  }

  public SparkChainConfig apiKey(String apiKey) {
    this.apiKey = apiKey;
    return this;
  }

  public SparkChainConfig apiSecret(String apiSecret) {
    this.apiSecret = apiSecret;
    return this;
  }

  public SparkChainConfig uid(String uid) {
    return this;
  }

  public SparkChainConfig logPath(String logPath) {
    return this;
  }

  public SparkChainConfig logLevel(int logLevel) {
    return this;
  }
}
