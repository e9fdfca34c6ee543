/* Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): pairing events. */
package com.jieli.bluetooth.interfaces.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.os.ParcelUuid;
import com.jieli.bluetooth.bean.base.BaseError;

public interface OnBtDevicePairListener {
    void onAdapterStatus(boolean bEnabled, boolean isBack);

    void onBtDeviceBond(BluetoothDevice device, int status);

    void onDeviceUuids(BluetoothDevice device, ParcelUuid[] uuids);

    void onPairError(BluetoothDevice device, BaseError error);
}
