// Stand-in for the iFlytek SparkChain SDK's text translation (a cloud engine, served by no
// registry here). No cloud is reached: the text is "translated" by tagging it with the target
// language ("en: 你好"), answered on the calling thread.
package com.iflytek.sparkchain.core.its;

import com.iflytek.sparkchain.core.SparkChain;

public final class ITS {
  private final String from;
  private final String to;
  private final TransType type;
  private Callbacks callbacks;

  public ITS(String from, String to, TransType type) {
    this.from = from;
    this.to = to;
    this.type = type;
  }

  public void registerCallbacks(Callbacks callbacks) {
    this.callbacks = callbacks;
  }

  /** Returns 0 when the request is taken, else an error code (also sent to onError). */
  public int arun(String text, Object usrTag) {
    int ret = SparkChain.check();
    if (ret == 0 && (text == null || text.isEmpty() || from == null || to == null)) ret = 18301;
    if (ret != 0) {
      callbacks.onError(ret, ret == 18301 ? "text, from and to are required" : "SDK not initialised", usrTag);
      return ret;
    }
    callbacks.onResult(to + ": " + text, type.name(), usrTag);
    return 0;
  }

  public interface Callbacks {
    void onResult(String translation, String engine, Object usrTag);

    void onError(int code, String message, Object usrTag);
  }
}
