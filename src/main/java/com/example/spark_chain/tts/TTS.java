/*
 * Speech synthesis with the cloud engine: each audio chunk goes to Dart as "ttsResult" with its
 * status (2 for the last) and the caller's tag, failures as "ttsError". Events are sent on the
 * main thread.
 */
package com.example.spark_chain.tts;

import android.os.Handler;
import android.os.Looper;

import com.iflytek.sparkchain.core.tts.OnlineTTS;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class TTS {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnlineTTS tts;

    /**
     * vcn is the voice; aue the audio encoding and decode whether to decode it, both for the
     * engine's raw PCM left as is. Returns 0 when the text was taken, else the engine's error code.
     */
    public int start(MethodChannel channel, String vcn, String aue, int pitch, int speed, int volume,
                     String text, String tag, int decode) {
        tts = new OnlineTTS(vcn);
        tts.pitch(pitch);
        tts.speed(speed);
        tts.volume(volume);
        tts.registerCallbacks(new OnlineTTS.Callbacks() {
            @Override
            public void onResult(byte[] audio, int status, Object usrTag) {
                Map<String, Object> args = new HashMap<>();
                args.put("data", audio);
                args.put("status", status);
                args.put("tag", tag);
                mainHandler.post(() -> channel.invokeMethod("ttsResult", args));
            }

            @Override
            public void onError(int code, String message, Object usrTag) {
                Map<String, Object> args = new HashMap<>();
                args.put("code", code);
                args.put("message", message);
                args.put("tag", tag);
                mainHandler.post(() -> channel.invokeMethod("ttsError", args));
            }
        });
        return tts.aRun(text, tag);
    }

    public void stop() {
        if (tts != null) tts.stop();
    }
}
