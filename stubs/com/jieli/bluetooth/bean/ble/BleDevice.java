/* Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): the state of one BLE device: its GATT, connection, timing, MTU and reconnect count. */
package com.jieli.bluetooth.bean.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

public class BleDevice {
    private static final int RECONNECT_LIMIT = 3;
    private final BluetoothDevice device;
    private final BleConnectParam connectParam;
    private BluetoothGatt bluetoothGatt;
    private int connection;
    private long connectTime;
    private boolean using;
    private int bleMtu = 20;
    private int reconnectCount;

    public BleDevice(BluetoothDevice device, BleConnectParam connectParam) {
        this.device = device;
        this.connectParam = connectParam;
    }

    public BluetoothDevice getDevice() { return device; }
    public BluetoothGatt getBluetoothGatt() { return bluetoothGatt; }
    public BleDevice setBluetoothGatt(BluetoothGatt gatt) { this.bluetoothGatt = gatt; return this; }
    public int getConnection() { return connection; }
    public BleDevice setConnection(int connection) { this.connection = connection; return this; }
    public long getConnectTime() { return connectTime; }
    public BleDevice setConnectTime(long connectTime) { this.connectTime = connectTime; return this; }
    public boolean isUsing() { return using; }
    public BleDevice setUsing(boolean using) { this.using = using; return this; }
    public int getBleMtu() { return bleMtu; }
    public BleDevice setBleMtu(int bleMtu) { this.bleMtu = bleMtu; return this; }
    public int getReconnectCount() { return reconnectCount; }
    public BleDevice setReconnectCount(int count) { this.reconnectCount = count; return this; }

    /** Connected (state 1) with its GATT. */
    public boolean isConnected() { return connection == 1 && bluetoothGatt != null; }

    /** Connected over ATT, that is through a GATT of a connected device. */
    public boolean isConnectATT() { return bluetoothGatt != null && connection != 0; }

    /** Each failed connection asks this once; the fourth is over the limit. */
    public boolean isOverReconnectLimit() { return ++reconnectCount > RECONNECT_LIMIT; }
}
