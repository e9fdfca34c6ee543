/* Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): the RCSP operator that function modules send their commands through; RCSPController is the one this app has. */
package com.jieli.bluetooth.impl.rcsp;

import android.bluetooth.BluetoothDevice;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.interfaces.bluetooth.RcspCommandCallback;

public abstract class RcspOpImpl {
    public abstract BluetoothDevice getConnectedDevice();

    public abstract void sendRcspCommand(BluetoothDevice device, CommandBase command, RcspCommandCallback callback);
}
