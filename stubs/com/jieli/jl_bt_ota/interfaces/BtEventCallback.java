/* Stand-in for the Jieli OTA library (vendor library, served by no registry): connection events of the OTA side. */
package com.jieli.jl_bt_ota.interfaces;

import android.bluetooth.BluetoothDevice;
import com.jieli.jl_bt_ota.model.base.BaseError;

public abstract class BtEventCallback {
    public void onConnection(BluetoothDevice device, int status) {}

    public void onError(BaseError error) {}
}
