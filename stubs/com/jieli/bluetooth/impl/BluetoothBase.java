/* Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): the base of the connection helpers: context, options, log tag and environment checks. */
package com.jieli.bluetooth.impl;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import com.jieli.bluetooth.bean.BluetoothOption;
import com.jieli.bluetooth.utils.BluetoothUtil;
import com.jieli.bluetooth.utils.JL_Log;

public abstract class BluetoothBase {
    protected final String TAG = getClass().getSimpleName();
    protected final Context mContext;
    protected BluetoothOption mBluetoothOption;

    public BluetoothBase(Context context, BluetoothOption option) {
        this.mContext = context;
        this.mBluetoothOption = option == null ? BluetoothOption.createDefaultOption() : option;
    }

    public abstract String getFunctionType();

    public BluetoothOption getBluetoothOption() { return mBluetoothOption; }
    public void setBluetoothOption(BluetoothOption option) { mBluetoothOption = option; }
    public Context getContext() { return mContext; }

    public void destroy() {}

    @Override
    public void finalize() throws Throwable {
        super.finalize();
    }

    /** From Android 12 the app needs BLUETOOTH_CONNECT to touch connections. */
    public boolean isBtConnectPermissionDenied() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && mContext.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED;
    }

    public String printDeviceInfo(BluetoothDevice device) { return BluetoothUtil.printBtDeviceInfo(device); }

    /** True (and logged) when Bluetooth is off, so the named operation cannot run. */
    public boolean checkBtEnvIsInvalid(String method) {
        if (BluetoothUtil.isBluetoothEnable()) return false;
        JL_Log.w(TAG, method, "Bluetooth is off.");
        return true;
    }

    /** Also invalid without a device. */
    public boolean checkBtEnvIsInvalid(String method, BluetoothDevice device) {
        return checkBtEnvIsInvalid(method, true, device);
    }

    public boolean checkBtEnvIsInvalid(String method, boolean checkBluetooth, BluetoothDevice device) {
        if (device == null) {
            JL_Log.w(TAG, method, "No device.");
            return true;
        }
        return checkBluetooth && checkBtEnvIsInvalid(method);
    }
}
