/* Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): BLE events; the raw GATT ones are for the helper that fans them out. */
package com.jieli.bluetooth.interfaces.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import java.util.UUID;

public interface OnBtBleListener {
    void onSwitchBleDevice(BluetoothDevice device);

    default void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {}

    default void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {}

    default void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {}

    void onBleDataNotify(BluetoothDevice device, UUID serviceUUID, UUID characteristicUUID, byte[] data);

    default void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {}

    void onBleWriteStatus(BluetoothDevice device, UUID serviceUUID, UUID characteristicUUID, byte[] data, int status);

    default void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {}

    default void onReliableWriteCompleted(BluetoothGatt gatt, int status) {}

    default void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {}

    void onConnectionUpdatedCallback(BluetoothGatt gatt, int interval, int latency, int timeout, int status);

    default void onServicesDiscovered(BluetoothGatt gatt, int status) {}

    void onBleNotificationStatus(BluetoothDevice device, UUID serviceUUID, UUID characteristicUUID, boolean enable);

    void onBleConnection(BluetoothDevice device, int status);

    void onBleBond(BluetoothDevice device, int status);

    void onBleMtuChanged(BluetoothDevice device, int mtu, int status);
}
