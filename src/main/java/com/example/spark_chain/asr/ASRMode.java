/*
 * One-shot dictation: audio written between startAsr and commitAsr is recognised by the cloud
 * engine, and each partial (status 1) and final (status 2) text goes to Dart as "asrResult";
 * failures go as "asrError". Events are sent on the main thread.
 */
package com.example.spark_chain.asr;

import android.os.Handler;
import android.os.Looper;

import com.iflytek.sparkchain.core.asr.ASR;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class ASRMode {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private MethodChannel channel;
    private ASR asr;

    /** Drops any session left from before. */
    public void initASR() {
        if (asr != null) asr.stop(true);
        asr = null;
    }

    /** lan picks the language; aue (audio encoding), eos (end-of-speech ms) and accent go with it. */
    public void startAsr(MethodChannel channel, String lan, String aue, int eos, String accent) {
        this.channel = channel;
        if (asr != null) asr.stop(true);
        asr = new ASR(lan, null);
        asr.registerCallbacks(new ASR.Callbacks() {
            @Override
            public void onResult(String text, String translation, String language, int status, Object usrTag) {
                Map<String, Object> args = new HashMap<>();
                args.put("text", text);
                args.put("status", status);
                args.put("isLast", status == 2);
                sendEvent("asrResult", args);
            }

            @Override
            public void onError(int code, String message, Object usrTag) {
                Map<String, Object> args = new HashMap<>();
                args.put("code", code);
                args.put("message", message);
                sendEvent("asrError", args);
            }
        });
        int ret = asr.start(null);
        if (ret != 0) throw new IllegalStateException("ASR start failed: " + ret);
    }

    public void write(byte[] data) {
        asr.write(data);
    }

    /** No more audio: the final text follows. */
    public void commitAsr() {
        asr.stop(false);
    }

    /** Cancels the session without a final text. */
    public void stopAsr() {
        asr.stop(true);
    }

    private void sendEvent(String method, Map<String, Object> args) {
        mainHandler.post(() -> deliverEvent(method, args));
    }

    /** Runs on the main thread, on the channel of the session current at delivery. */
    public void deliverEvent(String method, Map<String, Object> args) {
        channel.invokeMethod(method, args);
    }
}
