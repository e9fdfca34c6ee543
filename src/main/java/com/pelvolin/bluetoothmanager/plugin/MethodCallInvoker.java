/*
 * Binds a BluetoothManager and an incoming MethodCall so that a call handler can run later as a
 * Function0. The kind selects one of seven helpers that receive the call: switching or
 * disconnecting a device, writing translation audio, configuring EQ or key settings, scanning, or
 * removing a history device. invoke returns the return value of the helper.
 */
package com.pelvolin.bluetoothmanager.plugin;

import io.flutter.plugin.common.MethodCall;

import kotlin.jvm.functions.Function0;

/**
 * 按 kind 分派的 Function0，以 MethodCall 调用 BluetoothManager 上对应的操作。
 */
public final class MethodCallInvoker implements Function0 {
    public final int kind;
    public final BluetoothManager manager;
    public final MethodCall call;

    public MethodCallInvoker(BluetoothManager manager, MethodCall call, int kind) {
        this.kind = kind;
        this.manager = manager;
        this.call = call;
    }

    /**
     * This constructor sets the same fields as the other one, with the first two parameters
     * swapped. The kind means the same in both, so either constructor gives the same behaviour.
     */
    public MethodCallInvoker(MethodCall call, BluetoothManager manager, int kind) {
        this.kind = kind;
        this.call = call;
        this.manager = manager;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                return BluetoothManager.switchDeviceCall(this.manager, this.call);
            case 1:
                return BluetoothManager.writeTranslationAudio(this.manager, this.call);
            case 2:
                return BluetoothManager.configEqInfoFromCall(this.manager, this.call);
            case 3:
                return BluetoothManager.configKeySettingsCall(this.manager, this.call);
            case 4:
                return BluetoothManager.scanForDevices(this.manager, this.call);
            case 5:
                return BluetoothManager.disconnectDeviceCall(this.manager, this.call);
            default:
                return BluetoothManager.removeHistoryDeviceByCall(this.manager, this.call);
        }
    }
}
