/*
 * Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): reconnects a
 * device from the history. The earbuds are a device: one is in reach when this phone is paired
 * with it or a scan has found it; a device out of reach fails at once. A reconnect runs on the
 * calling thread and ends when the connection layer has connected the device or given up.
 */
package com.jieli.bluetooth.tool;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.history.HistoryBluetoothDevice;
import com.jieli.bluetooth.interfaces.OnReconnectHistoryRecordListener;
import com.jieli.bluetooth.interfaces.bluetooth.IBluetoothOperation;
import java.util.ArrayList;
import java.util.List;

public class DeviceReconnectManagerModify {
    private final IBluetoothOperation operation;
    private volatile BluetoothDevice reconnecting;

    public DeviceReconnectManagerModify(Context context, IBluetoothOperation operation) {
        this.operation = operation;
    }

    public boolean isReconnecting() { return reconnecting != null; }

    public void reconnectHistory(HistoryBluetoothDevice history) {
        reconnectDevice(history.getAddress(), history.getType(), 0, null);
    }

    /** The timeout is the connection layer's own; way is 0 BLE, 1 SPP or 2 ATT. */
    public void reconnectDevice(String address, int way, long timeoutMs, OnReconnectHistoryRecordListener listener) {
        HistoryBluetoothDevice record = operation.findHistoryBluetoothDevice(address);
        BluetoothDevice device = inReach(address);
        if (device == null) {
            if (listener != null) listener.onFailed(record, new BaseError(1, 4113, "device not found"));
            return;
        }
        reconnecting = device;
        operation.connectBtDevice(device, way);
        reconnecting = null;
        if (listener == null) return;
        if (operation.isConnectedDevice(device)) listener.onSuccess(record);
        else listener.onFailed(record, new BaseError(1, 4113, "connect failed"));
    }

    /** The device at the address if it is paired or the last scan found it, else null. */
    public BluetoothDevice inReach(String address) {
        List<BluetoothDevice> candidates = new ArrayList<>(operation.getDiscoveredBluetoothDevices());
        candidates.addAll(operation.getPairedDevices());
        for (BluetoothDevice device : candidates) {
            if (device.getAddress().equalsIgnoreCase(address)) return device;
        }
        return null;
    }

    public void stopReconnect() { reconnecting = null; }

    public void destroy() { reconnecting = null; }
}
