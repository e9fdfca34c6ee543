/* Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): SPP events. */
package com.jieli.bluetooth.interfaces.bluetooth;

import android.bluetooth.BluetoothDevice;
import java.util.UUID;

public interface OnBtSppListener {
    void onSppConnection(BluetoothDevice device, int status);

    void onSppDataNotify(BluetoothDevice device, UUID uuid, byte[] data);

    void onSwitchSppDevice(BluetoothDevice device);
}
