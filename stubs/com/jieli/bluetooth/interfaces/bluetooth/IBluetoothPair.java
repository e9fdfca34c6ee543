/* Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): pairing. */
package com.jieli.bluetooth.interfaces.bluetooth;

import android.bluetooth.BluetoothDevice;
import java.util.List;

public interface IBluetoothPair extends IBluetoothBase {
    void addOnBtDevicePairListener(OnBtDevicePairListener listener);

    void removeOnBtDevicePairListener(OnBtDevicePairListener listener);

    boolean isPaired(BluetoothDevice device);

    boolean isPairing(BluetoothDevice device);

    int pair(BluetoothDevice device);

    int pair(BluetoothDevice device, int way);

    boolean tryToPair(BluetoothDevice device);

    boolean tryToPair(BluetoothDevice device, int way);

    boolean tryToUnPair(BluetoothDevice device);

    int unPair(BluetoothDevice device);

    List<BluetoothDevice> getPairedDevices();
}
