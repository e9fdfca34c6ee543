/* Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): the events of the connection layer. */
package com.jieli.bluetooth.interfaces.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.os.ParcelUuid;
import com.jieli.bluetooth.bean.BleScanMessage;
import com.jieli.bluetooth.bean.base.BaseError;
import java.util.UUID;

public interface IBluetoothCallback {
    void onAdapterStatus(boolean bEnabled, boolean bHasBle);
    void onDiscoveryStatus(boolean bBle, boolean bStart);
    void onDiscovery(BluetoothDevice device);
    void onDiscovery(BluetoothDevice device, BleScanMessage bleScanMessage);
    void onShowDialog(BluetoothDevice device, BleScanMessage bleScanMessage);
    void onBondStatus(BluetoothDevice device, int status);
    void onBtDeviceConnectStatus(BluetoothDevice device, int status);
    void onConnection(BluetoothDevice device, int status);
    void onSwitchConnectedDevice(BluetoothDevice device);
    void onA2dpStatus(BluetoothDevice device, int status);
    void onHfpStatus(BluetoothDevice device, int status);
    void onBrEdrConnection(BluetoothDevice device, int status);
    void onDeviceUuidsDiscovery(BluetoothDevice device, ParcelUuid[] uuids);
    void onSppStatus(BluetoothDevice device, int status);
    void onSppDataNotification(BluetoothDevice device, byte[] data);
    void onBleConnection(BluetoothDevice device, int status);
    void onBleDataNotification(BluetoothDevice device, UUID serviceUUID, UUID characteristicUUID, byte[] data);
    void onBleDataBlockChanged(BluetoothDevice device, int block, int status);
    void onBleNotificationStatus(BluetoothDevice device, UUID serviceUUID, UUID characteristicUUID, boolean isSuccess);
    void onBleWriteStatus(BluetoothDevice device, UUID serviceUUID, UUID characteristicUUID, byte[] data, int status);
    void onConnectionUpdated(BluetoothGatt gatt, int interval, int latency, int timeout, int status);
    void onError(BaseError error);
}
