/*
 * Real-time transcription with the cloud engine: audio written after start is transcribed as it
 * comes, and each text (with its translation when the kind translates) goes to Dart as
 * "rtAsrResult", status 1 while running and 2 after commit; failures go as "rtAsrError". Events
 * are sent on the main thread and carry the kind's type.
 */
package com.example.spark_chain.rtasr;

import android.os.Handler;
import android.os.Looper;

import com.iflytek.sparkchain.core.asr.ASR;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class RtAsr {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String type;
    private final boolean translates;
    private ASR asr;

    public RtAsr() {
        this("rtAsr", false);
    }

    protected RtAsr(String type, boolean translates) {
        this.type = type;
        this.translates = translates;
    }

    /** Drops any transcription left from before. */
    public void initRtAsr() {
        stop();
        asr = null;
    }

    /**
     * Transcribes from the requested language (else from) and, for a translating kind, translates
     * to to; aue is the audio encoding. Returns 0 when started, else the engine's error code.
     */
    public int start(MethodChannel channel, String from, String to, String aue, String requestLanguage) {
        asr = new ASR(requestLanguage != null ? requestLanguage : from, translates ? to : null);
        asr.registerCallbacks(new ASR.Callbacks() {
            @Override
            public void onResult(String text, String translation, String language, int status, Object usrTag) {
                Map<String, Object> args = new HashMap<>();
                args.put("type", type);
                args.put("text", text);
                args.put("translation", translation);
                args.put("language", language);
                args.put("status", status);
                mainHandler.post(() -> channel.invokeMethod("rtAsrResult", args));
            }

            @Override
            public void onError(int code, String message, Object usrTag) {
                Map<String, Object> args = new HashMap<>();
                args.put("type", type);
                args.put("code", code);
                args.put("message", message);
                mainHandler.post(() -> channel.invokeMethod("rtAsrError", args));
            }
        });
        return asr.start(type);
    }

    public void write(byte[] data) {
        if (asr != null) asr.write(data);
    }

    /** No more audio: the last text follows. */
    public void commit() {
        if (asr != null) asr.stop(false);
    }

    /** Cancels the transcription. */
    public void stop() {
        if (asr != null) asr.stop(true);
    }
}
