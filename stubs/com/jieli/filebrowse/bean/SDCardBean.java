/* Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): one storage of a device (0 USB, 1 SD card 0, 2 SD card 1). */
package com.jieli.filebrowse.bean;

import android.bluetooth.BluetoothDevice;

public class SDCardBean {
    public int type;
    public BluetoothDevice device;

    @Override
    public String toString() {
        return "SDCardBean{type=" + type + ", device=" + (device == null ? null : device.getAddress()) + "}";
    }
}
