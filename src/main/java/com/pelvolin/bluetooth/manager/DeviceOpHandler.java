/*
 * Receives the operations a device asks the app for (RcspEventHandleTask hands them on) and keeps
 * the last one asked by each device.
 */
package com.pelvolin.bluetooth.manager;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.utils.JL_Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceOpHandler {
    private static final DeviceOpHandler INSTANCE = new DeviceOpHandler();
    private final Map<String, Integer> lastOp = new ConcurrentHashMap<>();

    public static DeviceOpHandler getInstance() {
        return INSTANCE;
    }

    public void onDeviceRequestOp(BluetoothDevice device, int op) {
        JL_Log.d("DeviceOpHandler", "onDeviceRequestOp", device.getAddress() + " op=" + op);
        lastOp.put(device.getAddress(), op);
    }

    public Integer getLastOp(BluetoothDevice device) {
        return lastOp.get(device.getAddress());
    }
}
