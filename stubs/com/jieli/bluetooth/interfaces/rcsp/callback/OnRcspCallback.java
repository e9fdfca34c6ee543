/* Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): the RCSP events a function module hears; override those wanted. */
package com.jieli.bluetooth.interfaces.rcsp.callback;

import android.bluetooth.BluetoothDevice;
import com.jieli.bluetooth.bean.base.CommandBase;

public abstract class OnRcspCallback {
    public void onRcspInit(BluetoothDevice device, int status) {}
    public void onConnectStateChange(BluetoothDevice device, int status) {}
    public void onSwitchConnectedDevice(BluetoothDevice device) {}
    public void onRcspCommand(BluetoothDevice device, CommandBase cmd) {}
    public void onRcspDataCmd(BluetoothDevice device, CommandBase cmd) {}
}
