/*
 * Hands a captured Map payload to one of three BluetoothManager dispatchers when run: kind 0 for
 * codec events, 1 for PCM frames, and any other value for Jieli translation events.
 */
package com.pelvolin.bluetoothmanager.plugin;

import java.util.Map;

/**
 * 按 kind 分派的 Runnable，把 Map 事件交给 BluetoothManager 处理。
 */
public final class MapArgumentTask implements Runnable {
    public final int kind;
    public final BluetoothManager manager;
    /**
     * The Map uses the raw type and is held by reference, so any change made to it before run is
     * seen by the dispatcher.
     */
    public final Map payload;

    public MapArgumentTask(BluetoothManager manager, Map payload, int kind) {
        this.kind = kind;
        this.manager = manager;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                BluetoothManager.dispatchCodecEvent(manager, payload);
                return;
            case 1:
                BluetoothManager.dispatchPcmFrame(manager, payload);
                return;
            default:
                BluetoothManager.dispatchJieliTranslationEvent(manager, payload);
                return;
        }
    }
}
