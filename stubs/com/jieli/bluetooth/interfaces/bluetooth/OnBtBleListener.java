/* Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): BLE events. */
package com.jieli.bluetooth.interfaces.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import java.util.UUID;

public interface OnBtBleListener {
    void onSwitchBleDevice(BluetoothDevice device);

    void onConnectionStateChange(BluetoothGatt gatt, int status, int newState);

    void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status);

    void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

    void onBleDataNotify(BluetoothDevice device, UUID serviceUUID, UUID characteristicUUID, byte[] data);

    void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);

    void onBleWriteStatus(BluetoothDevice device, UUID serviceUUID, UUID characteristicUUID, byte[] data, int status);

    void onMtuChanged(BluetoothGatt gatt, int mtu, int status);

    void onReliableWriteCompleted(BluetoothGatt gatt, int status);

    void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);

    void onConnectionUpdatedCallback(BluetoothGatt gatt, int interval, int latency, int timeout, int status);

    void onServicesDiscovered(BluetoothGatt gatt, int status);

    void onBleNotificationStatus(BluetoothDevice device, UUID serviceUUID, UUID characteristicUUID, boolean enable);

    void onBleConnection(BluetoothDevice device, int status);

    void onBleBond(BluetoothDevice device, int status);

    void onBleMtuChanged(BluetoothDevice device, int mtu, int status);
}
