/* Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): classic (A2DP/HFP) profile events. */
package com.jieli.bluetooth.interfaces.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.os.ParcelUuid;

public interface OnBrEdrListener {
    void onEdrService(boolean isConnected, int serviceType, BluetoothProfile bluetoothProfile);

    void onA2dpStatus(BluetoothDevice device, int status);

    void onHfpStatus(BluetoothDevice device, int status);

    void onBrEdrConnection(BluetoothDevice device, int status);

    void onDeviceUuids(BluetoothDevice device, ParcelUuid[] uuids);
}
