/*
 * Defers a reply that carries a captured int to a MethodChannel.Result. Kinds 0 to 2 use
 * BluetoothManager helpers for exit, plain and enter results, kind 3 uses
 * BluetoothManager$onMethodCall$6$1, and any other value passes the result and the value to
 * FlutterBlueClassicPlugin.f.
 */
package com.pelvolin.bluetoothmanager.plugin;

import dev.sytelin.flutter_blue_classic.FlutterBlueClassicPlugin;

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
                BluetoothManager$onMethodCall$6$1.replyInt(result, value);
                return;
            default:
                FlutterBlueClassicPlugin.f(result, value);
                return;
        }
    }
}
