// Stand-in for the iFlytek SparkChain SDK's cloud speech recognition, one-shot and real-time
// (served by no registry here). No cloud is reached: the 16 kHz 16-bit PCM written so far is
// "recognised" as its length and loudness ("100 ms of audio, loudness 4096"), partial after each
// write (status 1) and final on stop (status 2); with a target language the text also comes
// "translated" by tagging it ("en: ..."). Answers on the calling thread.
package com.iflytek.sparkchain.core.asr;

import com.iflytek.sparkchain.core.SparkChain;
import java.io.ByteArrayOutputStream;

public final class ASR {
  private final String language;
  private final String translateTo;
  private final ByteArrayOutputStream heard = new ByteArrayOutputStream();
  private Callbacks callbacks;
  private Object usrTag;
  private boolean running;

  /** translateTo null: recognition alone. */
  public ASR(String language, String translateTo) {
    this.language = language;
    this.translateTo = translateTo;
  }

  public void registerCallbacks(Callbacks callbacks) {
    this.callbacks = callbacks;
  }

  public synchronized int start(Object usrTag) {
    int ret = SparkChain.check();
    if (ret != 0) {
      callbacks.onError(ret, "SDK not initialised", usrTag);
      return ret;
    }
    this.usrTag = usrTag;
    heard.reset();
    running = true;
    return 0;
  }

  public synchronized int write(byte[] data) {
    if (!running) {
      callbacks.onError(18302, "session not started", usrTag);
      return 18302;
    }
    heard.write(data, 0, data.length);
    answer(1);
    return 0;
  }

  /** Ends the session; unless immediate, the final result comes first. */
  public synchronized int stop(boolean immediate) {
    if (!running) return 0;
    running = false;
    if (!immediate) answer(2);
    return 0;
  }

  private void answer(int status) {
    String text = SparkChain.describeAudio(heard.toByteArray(), 16000);
    callbacks.onResult(text, translateTo == null ? null : translateTo + ": " + text, language, status, usrTag);
  }

  public interface Callbacks {
    void onResult(String text, String translation, String language, int status, Object usrTag);

    void onError(int code, String message, Object usrTag);
  }
}
