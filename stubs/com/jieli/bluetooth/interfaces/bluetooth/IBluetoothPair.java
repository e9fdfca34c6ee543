/* Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): pairing. */
package com.jieli.bluetooth.interfaces.bluetooth;

import android.bluetooth.BluetoothDevice;

public interface IBluetoothPair {
    void addOnBtDevicePairListener(OnBtDevicePairListener listener);

    void removeOnBtDevicePairListener(OnBtDevicePairListener listener);

    boolean isPaired(BluetoothDevice device);

    boolean tryToPair(BluetoothDevice device);
}
