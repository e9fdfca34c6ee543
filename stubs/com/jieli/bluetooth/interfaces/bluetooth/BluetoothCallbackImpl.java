/* Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): Bluetooth events; override those wanted. */
package com.jieli.bluetooth.interfaces.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.os.ParcelUuid;
import com.jieli.bluetooth.bean.BleScanMessage;
import com.jieli.bluetooth.bean.base.BaseError;
import java.util.UUID;

public class BluetoothCallbackImpl implements IBluetoothCallback {
    @Override public void onAdapterStatus(boolean bEnabled, boolean bHasBle) {}
    @Override public void onDiscoveryStatus(boolean bBle, boolean bStart) {}
    @Override public void onDiscovery(BluetoothDevice device) {}
    @Override public void onDiscovery(BluetoothDevice device, BleScanMessage bleScanMessage) {}
    @Override public void onShowDialog(BluetoothDevice device, BleScanMessage bleScanMessage) {}
    @Override public void onBondStatus(BluetoothDevice device, int status) {}
    @Override public void onBtDeviceConnectStatus(BluetoothDevice device, int status) {}
    @Override public void onConnection(BluetoothDevice device, int status) {}
    @Override public void onSwitchConnectedDevice(BluetoothDevice device) {}
    @Override public void onA2dpStatus(BluetoothDevice device, int status) {}
    @Override public void onHfpStatus(BluetoothDevice device, int status) {}
    @Override public void onBrEdrConnection(BluetoothDevice device, int status) {}
    @Override public void onDeviceUuidsDiscovery(BluetoothDevice device, ParcelUuid[] uuids) {}
    @Override public void onSppStatus(BluetoothDevice device, int status) {}
    @Override public void onSppDataNotification(BluetoothDevice device, byte[] data) {}
    @Override public void onBleConnection(BluetoothDevice device, int status) {}
    @Override public void onBleDataNotification(BluetoothDevice device, UUID serviceUUID, UUID characteristicUUID, byte[] data) {}
    @Override public void onBleDataBlockChanged(BluetoothDevice device, int block, int status) {}
    @Override public void onBleNotificationStatus(BluetoothDevice device, UUID serviceUUID, UUID characteristicUUID, boolean isSuccess) {}
    @Override public void onBleWriteStatus(BluetoothDevice device, UUID serviceUUID, UUID characteristicUUID, byte[] data, int status) {}
    @Override public void onConnectionUpdated(BluetoothGatt gatt, int interval, int latency, int timeout, int status) {}
    @Override public void onError(BaseError error) {}
}
