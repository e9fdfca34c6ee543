/* Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): hands each event of the connection layer to every registered callback, on the thread that reports it. */
package com.jieli.bluetooth.tool.callback;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.os.Handler;
import android.os.ParcelUuid;
import com.jieli.bluetooth.bean.BleScanMessage;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.interfaces.bluetooth.IBluetoothCallback;
import java.util.UUID;

public class BluetoothCallbackManager extends CbBasicHelper<IBluetoothCallback> implements IBluetoothCallback {
    public BluetoothCallbackManager(Handler handler) {
        super(handler);
    }

    public boolean addCallback(IBluetoothCallback callback) {
        return callback != null && !observers.contains(callback) && observers.add(callback);
    }

    public boolean removeCallback(IBluetoothCallback callback) {
        return observers.remove(callback);
    }

    public void release() {
        observers.clear();
    }

    @Override public void onAdapterStatus(boolean bEnabled, boolean bHasBle) { for (IBluetoothCallback cb : observers) cb.onAdapterStatus(bEnabled, bHasBle); }
    @Override public void onDiscoveryStatus(boolean bBle, boolean bStart) { for (IBluetoothCallback cb : observers) cb.onDiscoveryStatus(bBle, bStart); }
    @Override public void onDiscovery(BluetoothDevice device) { for (IBluetoothCallback cb : observers) cb.onDiscovery(device); }
    @Override public void onDiscovery(BluetoothDevice device, BleScanMessage bleScanMessage) { for (IBluetoothCallback cb : observers) cb.onDiscovery(device, bleScanMessage); }
    @Override public void onShowDialog(BluetoothDevice device, BleScanMessage bleScanMessage) { for (IBluetoothCallback cb : observers) cb.onShowDialog(device, bleScanMessage); }
    @Override public void onBondStatus(BluetoothDevice device, int status) { for (IBluetoothCallback cb : observers) cb.onBondStatus(device, status); }
    @Override public void onBtDeviceConnectStatus(BluetoothDevice device, int status) { for (IBluetoothCallback cb : observers) cb.onBtDeviceConnectStatus(device, status); }
    @Override public void onConnection(BluetoothDevice device, int status) { for (IBluetoothCallback cb : observers) cb.onConnection(device, status); }
    @Override public void onSwitchConnectedDevice(BluetoothDevice device) { for (IBluetoothCallback cb : observers) cb.onSwitchConnectedDevice(device); }
    @Override public void onA2dpStatus(BluetoothDevice device, int status) { for (IBluetoothCallback cb : observers) cb.onA2dpStatus(device, status); }
    @Override public void onHfpStatus(BluetoothDevice device, int status) { for (IBluetoothCallback cb : observers) cb.onHfpStatus(device, status); }
    @Override public void onBrEdrConnection(BluetoothDevice device, int status) { for (IBluetoothCallback cb : observers) cb.onBrEdrConnection(device, status); }
    @Override public void onDeviceUuidsDiscovery(BluetoothDevice device, ParcelUuid[] uuids) { for (IBluetoothCallback cb : observers) cb.onDeviceUuidsDiscovery(device, uuids); }
    @Override public void onSppStatus(BluetoothDevice device, int status) { for (IBluetoothCallback cb : observers) cb.onSppStatus(device, status); }
    @Override public void onSppDataNotification(BluetoothDevice device, byte[] data) { for (IBluetoothCallback cb : observers) cb.onSppDataNotification(device, data); }
    @Override public void onBleConnection(BluetoothDevice device, int status) { for (IBluetoothCallback cb : observers) cb.onBleConnection(device, status); }
    @Override public void onBleDataNotification(BluetoothDevice device, UUID serviceUUID, UUID characteristicUUID, byte[] data) { for (IBluetoothCallback cb : observers) cb.onBleDataNotification(device, serviceUUID, characteristicUUID, data); }
    @Override public void onBleDataBlockChanged(BluetoothDevice device, int block, int status) { for (IBluetoothCallback cb : observers) cb.onBleDataBlockChanged(device, block, status); }
    @Override public void onBleNotificationStatus(BluetoothDevice device, UUID serviceUUID, UUID characteristicUUID, boolean isSuccess) { for (IBluetoothCallback cb : observers) cb.onBleNotificationStatus(device, serviceUUID, characteristicUUID, isSuccess); }
    @Override public void onBleWriteStatus(BluetoothDevice device, UUID serviceUUID, UUID characteristicUUID, byte[] data, int status) { for (IBluetoothCallback cb : observers) cb.onBleWriteStatus(device, serviceUUID, characteristicUUID, data, status); }
    @Override public void onConnectionUpdated(BluetoothGatt gatt, int interval, int latency, int timeout, int status) { for (IBluetoothCallback cb : observers) cb.onConnectionUpdated(gatt, interval, latency, timeout, status); }
    @Override public void onError(BaseError error) { for (IBluetoothCallback cb : observers) cb.onError(error); }
}
