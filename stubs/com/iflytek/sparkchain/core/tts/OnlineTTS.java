// Stand-in for the iFlytek SparkChain SDK's cloud speech synthesis (served by no registry here).
// No cloud is reached: text is "spoken" as 16 kHz 16-bit PCM, a tone of 80 ms per character whose
// pitch, length and loudness follow the 0-100 settings (50 gives 440 Hz, normal speed, half
// scale), sent in 100 ms chunks (status 1, the last one status 2) on the calling thread.
package com.iflytek.sparkchain.core.tts;

import com.iflytek.sparkchain.core.SparkChain;

public final class OnlineTTS {
  private static final int RATE = 16000;
  private int pitch = 50;
  private int speed = 50;
  private int volume = 50;
  private Callbacks callbacks;
  private volatile boolean stopped;

  public OnlineTTS(String vcn) {
  }

  public void pitch(int pitch) {
    this.pitch = pitch;
  }

  public void speed(int speed) {
    this.speed = speed;
  }

  public void volume(int volume) {
    this.volume = volume;
  }

  public void registerCallbacks(Callbacks callbacks) {
    this.callbacks = callbacks;
  }

  public int aRun(String text, Object usrTag) {
    int ret = SparkChain.check();
    if (ret == 0 && (text == null || text.isEmpty())) ret = 18303;
    if (ret != 0) {
      callbacks.onError(ret, ret == 18303 ? "text is empty" : "SDK not initialised", usrTag);
      return ret;
    }
    stopped = false;
    double frequency = 440 * Math.pow(2, (pitch - 50) / 50.0);
    int samples = (int) ((long) text.length() * RATE * 80 / 1000 * 100 / (50 + speed));
    for (int start = 0; start < samples && !stopped; start += RATE / 10) {
      byte[] pcm = new byte[2 * Math.min(RATE / 10, samples - start)];
      for (int i = 0; i < pcm.length / 2; i++) {
        short value = (short) (volume * 160 * Math.sin(2 * Math.PI * frequency * (start + i) / RATE));
        pcm[2 * i] = (byte) value;
        pcm[2 * i + 1] = (byte) (value >> 8);
      }
      callbacks.onResult(pcm, start + RATE / 10 >= samples ? 2 : 1, usrTag);
    }
    return 0;
  }

  public void stop() {
    stopped = true;
  }

  public interface Callbacks {
    void onResult(byte[] audio, int status, Object usrTag);

    void onError(int code, String message, Object usrTag);
  }
}
