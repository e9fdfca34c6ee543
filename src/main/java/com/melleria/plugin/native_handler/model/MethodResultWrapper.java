/*
 * A method channel result that may be answered from any thread: replies go to the main thread,
 * as Flutter requires.
 */
package com.melleria.plugin.native_handler.model;

import android.os.Handler;
import android.os.Looper;

import io.flutter.plugin.common.MethodChannel;

public class MethodResultWrapper implements MethodChannel.Result {
    private final MethodChannel.Result result;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public MethodResultWrapper(MethodChannel.Result result) {
        this.result = result;
    }

    @Override
    public void success(Object value) {
        mainHandler.post(() -> result.success(value));
    }

    @Override
    public void error(String errorCode, String errorMessage, Object errorDetails) {
        mainHandler.post(() -> result.error(errorCode, errorMessage, errorDetails));
    }

    @Override
    public void notImplemented() {
        mainHandler.post(result::notImplemented);
    }
}
