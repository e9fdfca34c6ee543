/*
 * Receives the operations a device asks the app for (RcspEventHandleTask hands them on) and logs
 * them.
 */
package com.pelvolin.bluetooth.manager;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.utils.JL_Log;

public class DeviceOpHandler {
    private static final DeviceOpHandler INSTANCE = new DeviceOpHandler();

    public static DeviceOpHandler getInstance() {
        return INSTANCE;
    }

    public void onDeviceRequestOp(BluetoothDevice device, int op) {
        JL_Log.d("DeviceOpHandler", "onDeviceRequestOp", device.getAddress() + " op=" + op);
    }
}
