/* Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): the connection layer. */
package com.jieli.bluetooth.interfaces.bluetooth;

import android.bluetooth.BluetoothDevice;
import com.jieli.bluetooth.bean.history.HistoryBluetoothDevice;
import com.jieli.bluetooth.interfaces.OnReconnectHistoryRecordListener;

public interface IBluetoothOperation {
    boolean isScanning();

    boolean isConnecting();

    BluetoothDevice getConnectingDevice();

    boolean isConnectedBLEDevice(BluetoothDevice device);

    boolean isConnectedSppDevice(BluetoothDevice device);

    BluetoothDevice getCacheEdrDevice(BluetoothDevice device);

    BluetoothDevice getActivityBluetoothDevice();

    void setActivityBluetoothDevice(BluetoothDevice device);

    void reconnectHistoryBluetoothDevice(HistoryBluetoothDevice history, long timeoutMs, OnReconnectHistoryRecordListener listener);
}
