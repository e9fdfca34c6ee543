/*
 * Packages a BluetoothManager operation that takes no arguments as a Function0, so it can be run
 * later. The kind chooses among ten static helpers: listing or describing devices, loading EQ
 * info, enabling logging, refreshing adv info, stopping a scan, clearing or listing history, and
 * creating the translation coordinator or the call dispatcher. invoke returns whatever the chosen
 * helper returns.
 */
package com.pelvolin.bluetoothmanager.plugin;

import kotlin.jvm.functions.Function0;

/**
 * 按 kind 分派的 Function0，调用 BluetoothManager 上对应的操作。
 */
public final class ManagerQueryInvoker implements Function0 {
    public final int kind;
    public final BluetoothManager manager;

    public ManagerQueryInvoker(BluetoothManager manager, int kind) {
        this.kind = kind;
        this.manager = manager;
    }

    @Override
    public final Object invoke() {
        // Kinds 0 to 8 are matched exactly. Any other value creates a call method dispatcher, so
        // an unexpected kind does not fail but runs that branch instead.
        switch (kind) {
            case 0:
                return BluetoothManager.listConnectedDevices(this.manager);
            case 1:
                return BluetoothManager.describeUsingDevice(this.manager);
            case 2:
                return BluetoothManager.loadEqInfo(this.manager);
            case 3:
                return BluetoothManager.enableLogging(this.manager);
            case 4:
                return BluetoothManager.refreshAdvInfo(this.manager);
            case 5:
                return BluetoothManager.stopBtScan(this.manager);
            case 6:
                return BluetoothManager.clearHistoryRecords(this.manager);
            case 7:
                return BluetoothManager.listHistoryDevices(this.manager);
            case 8:
                return BluetoothManager.createTranslationCoordinator(this.manager);
            default:
                return BluetoothManager.createCallMethodDispatcher(this.manager);
        }
    }
}
