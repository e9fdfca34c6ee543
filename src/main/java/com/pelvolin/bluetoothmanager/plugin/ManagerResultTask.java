/*
 * Defers a BluetoothManager operation that is given a MethodChannel.Result. Kind 0 requests
 * translation init, 1 stops the alarm bell, 2 queries the current voice mode, 3 observes voice
 * modes, and any other value configures a Bluetooth option. Each helper receives the manager and
 * the same result object.
 */
package com.pelvolin.bluetoothmanager.plugin;

import io.flutter.plugin.common.MethodChannel;

/**
 * 按 kind 分派的 Runnable，调用 BluetoothManager 上对应的操作并回复 Result。
 */
public final class ManagerResultTask implements Runnable {
    public final int kind;
    public final BluetoothManager manager;
    public final MethodChannel.Result result;

    public ManagerResultTask(BluetoothManager manager, MethodChannel.Result result, int kind) {
        this.kind = kind;
        this.manager = manager;
        this.result = result;
    }

    @Override
    public final void run() {
        // Any kind outside 0 to 3, including a negative one, reaches configureBluetoothOption.
        switch (kind) {
            case 0:
                BluetoothManager.requestTranslationInit(manager, result);
                return;
            case 1:
                BluetoothManager.stopAlarmBellCall(manager, result);
                return;
            case 2:
                BluetoothManager.queryCurrentVoiceMode(manager, result);
                return;
            case 3:
                BluetoothManager.observeVoiceModes(manager, result);
                return;
            default:
                BluetoothManager.configureBluetoothOption(manager, result);
                return;
        }
    }
}
