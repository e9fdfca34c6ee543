/*
 * Defers reporting a caught Exception to a MethodChannel.Result. The kind chooses among three
 * BluetoothManager reply helpers: 0 for configure errors, 1 for async failures, and any other
 * value for async errors.
 */
package com.pelvolin.bluetoothmanager.plugin;

import io.flutter.plugin.common.MethodChannel;

/**
 * 按 kind 分派的 Runnable，将异常回复给 MethodChannel.Result。
 */
public final class ResultErrorTask implements Runnable {
    public final int kind;
    public final MethodChannel.Result result;
    /**
     * The exception is kept as given and passed to the helper together with the result; nothing
     * wraps it here.
     */
    public final Exception error;

    public ResultErrorTask(MethodChannel.Result result, Exception error, int kind) {
        this.kind = kind;
        this.result = result;
        this.error = error;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                BluetoothManager.replyConfigureError(result, error);
                return;
            case 1:
                BluetoothManager.replyAsyncFailure(result, error);
                return;
            default:
                BluetoothManager.replyAsyncError(result, error);
                return;
        }
    }
}
