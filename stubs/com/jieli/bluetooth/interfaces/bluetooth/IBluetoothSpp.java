/* Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): SPP connections. */
package com.jieli.bluetooth.interfaces.bluetooth;

import android.bluetooth.BluetoothDevice;
import java.util.List;

public interface IBluetoothSpp extends IBluetoothBase {
    void addOnBtSppListener(OnBtSppListener listener);

    void removeOnBtSppListener(OnBtSppListener listener);

    int connectSPPDevice(BluetoothDevice device);

    boolean disconnectSPPDevice(BluetoothDevice device);

    boolean isSppConnecting();

    BluetoothDevice getSppConnectingDevice();

    boolean isConnectedSppDevice(BluetoothDevice device);

    BluetoothDevice getConnectedSPPDevice();

    List<BluetoothDevice> getConnectedSppDevices();

    void setConnectedSppDevice(BluetoothDevice device);

    boolean writeDataToSppDevice(BluetoothDevice device, byte[] data);
}
