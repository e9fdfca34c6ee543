/*
 * Defers a reply that carries a captured int to a MethodChannel.Result. Kinds 0 to 2 use
 * BluetoothManager helpers for exit, plain and enter results, kind 3 uses IntReplyFunction, and
 * any other value does nothing.
 */
package com.pelvolin.bluetoothmanager.plugin;

import io.flutter.plugin.common.MethodChannel;

/**
 * 按 kind 分派的 Runnable，向 MethodChannel.Result 回复整数值。
 */
public final class ResultIntTask implements Runnable {
    public final int kind;
    public final MethodChannel.Result result;
    /**
     * The value is stored as a primitive, so it cannot be null, and it reaches every helper as an
     * int.
     */
    public final int value;

    public ResultIntTask(MethodChannel.Result result, int value, int kind) {
        this.kind = kind;
        this.result = result;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                BluetoothManager.replyExitResult(result, value);
                return;
            case 1:
                BluetoothManager.replyInt(result, value);
                return;
            case 2:
                BluetoothManager.replyEnterResult(result, value);
                return;
            case 3:
                IntReplyFunction.replyInt(result, value);
                return;
        }
    }
}
