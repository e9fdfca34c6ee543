/* Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): hands each BLE event to every registered listener. */
package com.jieli.bluetooth.impl.callback;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import java.util.UUID;
import com.jieli.bluetooth.interfaces.bluetooth.OnBtBleListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class OnBtBleListenerHelper implements OnBtBleListener {
    private final List<OnBtBleListener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(OnBtBleListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(OnBtBleListener listener) { listeners.remove(listener); }

    public void release() { listeners.clear(); }

    @Override
    public void onSwitchBleDevice(BluetoothDevice device) {
        for (OnBtBleListener l : listeners) l.onSwitchBleDevice(device);
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        for (OnBtBleListener l : listeners) l.onConnectionStateChange(gatt, status, newState);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        for (OnBtBleListener l : listeners) l.onDescriptorWrite(gatt, descriptor, status);
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        for (OnBtBleListener l : listeners) l.onCharacteristicChanged(gatt, characteristic);
    }

    @Override
    public void onBleDataNotify(BluetoothDevice device, UUID serviceUUID, UUID characteristicUUID, byte[] data) {
        for (OnBtBleListener l : listeners) l.onBleDataNotify(device, serviceUUID, characteristicUUID, data);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        for (OnBtBleListener l : listeners) l.onCharacteristicWrite(gatt, characteristic, status);
    }

    @Override
    public void onBleWriteStatus(BluetoothDevice device, UUID serviceUUID, UUID characteristicUUID, byte[] data, int status) {
        for (OnBtBleListener l : listeners) l.onBleWriteStatus(device, serviceUUID, characteristicUUID, data, status);
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        for (OnBtBleListener l : listeners) l.onMtuChanged(gatt, mtu, status);
    }

    @Override
    public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
        for (OnBtBleListener l : listeners) l.onReliableWriteCompleted(gatt, status);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        for (OnBtBleListener l : listeners) l.onCharacteristicRead(gatt, characteristic, status);
    }

    @Override
    public void onConnectionUpdatedCallback(BluetoothGatt gatt, int interval, int latency, int timeout, int status) {
        for (OnBtBleListener l : listeners) l.onConnectionUpdatedCallback(gatt, interval, latency, timeout, status);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        for (OnBtBleListener l : listeners) l.onServicesDiscovered(gatt, status);
    }

    @Override
    public void onBleNotificationStatus(BluetoothDevice device, UUID serviceUUID, UUID characteristicUUID, boolean enable) {
        for (OnBtBleListener l : listeners) l.onBleNotificationStatus(device, serviceUUID, characteristicUUID, enable);
    }

    @Override
    public void onBleConnection(BluetoothDevice device, int status) {
        for (OnBtBleListener l : listeners) l.onBleConnection(device, status);
    }

    @Override
    public void onBleBond(BluetoothDevice device, int status) {
        for (OnBtBleListener l : listeners) l.onBleBond(device, status);
    }

    @Override
    public void onBleMtuChanged(BluetoothDevice device, int mtu, int status) {
        for (OnBtBleListener l : listeners) l.onBleMtuChanged(device, mtu, status);
    }
}
