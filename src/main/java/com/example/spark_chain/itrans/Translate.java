/*
 * Text translation with the cloud engine chosen at init: the translation goes to Dart as
 * "translateResult" with the languages and the caller's userinfo, failures as "translateError".
 * Events are sent on the main thread.
 */
package com.example.spark_chain.itrans;

import android.os.Handler;
import android.os.Looper;

import com.iflytek.sparkchain.core.its.ITS;
import com.iflytek.sparkchain.core.its.TransType;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class Translate {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private TransType type;

    public void init(TransType type) {
        this.type = type;
    }

    /** Returns 0 when the text was taken, else the engine's error code. */
    public int start(MethodChannel channel, String from, String to, String data, String userinfo) {
        ITS its = new ITS(from, to, type);
        its.registerCallbacks(new ITS.Callbacks() {
            @Override
            public void onResult(String translation, String engine, Object usrTag) {
                Map<String, Object> args = new HashMap<>();
                args.put("text", translation);
                args.put("from", from);
                args.put("to", to);
                args.put("userinfo", userinfo);
                mainHandler.post(() -> channel.invokeMethod("translateResult", args));
            }

            @Override
            public void onError(int code, String message, Object usrTag) {
                Map<String, Object> args = new HashMap<>();
                args.put("code", code);
                args.put("message", message);
                args.put("userinfo", userinfo);
                mainHandler.post(() -> channel.invokeMethod("translateError", args));
            }
        });
        return its.arun(data, userinfo);
    }
}
