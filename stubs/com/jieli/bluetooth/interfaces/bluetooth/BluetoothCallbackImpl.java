/* Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): Bluetooth events; override those wanted. */
package com.jieli.bluetooth.interfaces.bluetooth;

import android.bluetooth.BluetoothDevice;
import com.jieli.bluetooth.bean.BleScanMessage;

public class BluetoothCallbackImpl {
    public void onAdapterStatus(boolean bEnabled, boolean bHasBle) {}

    public void onDiscoveryStatus(boolean bBle, boolean bStart) {}

    public void onDiscovery(BluetoothDevice device, BleScanMessage bleScanMessage) {}

    public void onConnection(BluetoothDevice device, int status) {}

    public void onBondStatus(BluetoothDevice device, int status) {}
}
