/*
 * Defers a BluetoothManager handler that needs both the incoming MethodCall and its
 * MethodChannel.Result. The kind chooses configuring an audio option, exiting translate mode,
 * setting a voice mode, setting device settings mode, or connecting a device; any other value
 * sends a raw command payload. Every branch passes the same manager, call and result, in that
 * order, and returns nothing.
 */
package com.pelvolin.bluetoothmanager.plugin;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * 按 kind 分派的 Runnable，以 MethodCall 调用 BluetoothManager 并回复 Result。
 */
public final class MethodCallResultTask implements Runnable {
    public final int kind;
    public final MethodCall call;
    public final BluetoothManager manager;
    public final MethodChannel.Result result;

    /**
     * The constructor takes call, manager, result, while the helpers take the manager first. run
     * reorders the fields, so the constructor order and the helper order need not match.
     */
    public MethodCallResultTask(MethodCall call, BluetoothManager manager, MethodChannel.Result result, int kind) {
        this.kind = kind;
        this.call = call;
        this.manager = manager;
        this.result = result;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                BluetoothManager.configureAudioOptionCall(this.manager, this.call, this.result);
                return;
            case 1:
                BluetoothManager.exitTranslateModeCall(this.manager, this.call, this.result);
                return;
            case 2:
                BluetoothManager.setVoiceModeFromCall(this.manager, this.call, this.result);
                return;
            case 3:
                BluetoothManager.setDeviceSettingsMode(this.manager, this.call, this.result);
                return;
            case 4:
                BluetoothManager.connectDeviceCall(this.manager, this.call, this.result);
                return;
            default:
                BluetoothManager.sendRawCommandPayload(this.manager, this.call, this.result);
                return;
        }
    }
}
