/* Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): the BLE connection layer. */
package com.jieli.bluetooth.interfaces.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import com.jieli.bluetooth.bean.ble.BleCharacteristic;
import com.jieli.bluetooth.bean.ble.BleConnectParam;
import java.util.List;
import java.util.UUID;

public interface IBluetoothBle extends IBluetoothBase {
    void addOnBtBleListener(OnBtBleListener listener);
    void removeOnBtBleListener(OnBtBleListener listener);
    int connectBLEDevice(BluetoothDevice device);
    int connectBLEDevice(BluetoothDevice device, BleConnectParam param);
    boolean disconnectBLEDevice(BluetoothDevice device);
    boolean enableBLEDeviceNotification(BluetoothGatt gatt, BleCharacteristic characteristic);
    boolean isBleConnecting();
    boolean isConnectedBleDevice(BluetoothDevice device);
    boolean isATTDevice(BluetoothDevice device);
    int getBleMtu(BluetoothDevice device);
    boolean requestBleMtu(BluetoothDevice device, int mtu);
    BluetoothGatt getDeviceGatt(BluetoothDevice device);
    BluetoothDevice getConnectedBleDevice();
    List<BluetoothDevice> getConnectedBleDevices();
    BluetoothDevice getConnectingBleDevice();
    void setConnectedBleDevice(BluetoothDevice device);
    void writeDataByBleAsync(BluetoothDevice device, UUID serviceUUID, UUID characteristicUUID, byte[] data, OnWriteDataCallback callback);
    boolean writeDataByBleSync(BluetoothDevice device, UUID serviceUUID, UUID characteristicUUID, byte[] data);
}
