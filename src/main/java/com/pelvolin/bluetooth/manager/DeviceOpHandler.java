/*
 * Receives the operations a device asks the app for (RcspEventHandleTask hands them on) and
 * handles each on the main thread as a message whose what is the op and whose obj is the device;
 * the handling logs it.
 */
package com.pelvolin.bluetooth.manager;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.dispatch.MessageHandler;

import com.jieli.bluetooth.utils.JL_Log;

public class DeviceOpHandler {
    private static final DeviceOpHandler INSTANCE = new DeviceOpHandler();

    private final Handler handler = new Handler(Looper.getMainLooper(), new MessageHandler(-1, this));

    public static DeviceOpHandler getInstance() {
        return INSTANCE;
    }

    public void onDeviceRequestOp(BluetoothDevice device, int op) {
        handler.obtainMessage(op, device).sendToTarget();
    }

    public static boolean handleOpMessage(DeviceOpHandler opHandler, Message msg) {
        BluetoothDevice device = (BluetoothDevice) msg.obj;
        JL_Log.d("DeviceOpHandler", "onDeviceRequestOp", (device == null ? null : device.getAddress()) + " op=" + msg.what);
        return true;
    }
}
