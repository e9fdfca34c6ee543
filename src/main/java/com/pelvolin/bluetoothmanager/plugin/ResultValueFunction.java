/*
 * Adapts a one-argument callback into a BluetoothManager call that also carries a
 * MethodChannel.Result. Kind 0 unboxes its argument as an Integer code for
 * postTranslationInitResult, and any other kind unboxes a Double for applySystemDeviceVolume.
 */
package com.pelvolin.bluetoothmanager.plugin;

import io.flutter.plugin.common.MethodChannel;

import kotlin.jvm.functions.Function1;

/**
 * 按 kind 分派的 Function1：kind 0 接收 Integer，其余接收 Double。
 */
public final class ResultValueFunction implements Function1 {
    public final int kind;
    public final BluetoothManager manager;
    public final MethodChannel.Result result;

    public ResultValueFunction(BluetoothManager manager, MethodChannel.Result result, int kind) {
        this.kind = kind;
        this.manager = manager;
        this.result = result;
    }

    @Override
    public final Object invoke(Object target) {
        switch (kind) {
            case 0:
                // A null argument throws NullPointerException on unboxing, and a Double in this
                // branch throws ClassCastException, so callers must give the argument type that
                // matches the kind.
                int code = (Integer) target;
                return BluetoothManager.postTranslationInitResult(manager, result, code);
            default:
                double value = (Double) target;
                return BluetoothManager.applySystemDeviceVolume(manager, result, value);
        }
    }
}
