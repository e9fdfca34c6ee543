/* Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): scanning. */
package com.jieli.bluetooth.interfaces.bluetooth;

import android.bluetooth.BluetoothDevice;
import java.util.ArrayList;

public interface IBluetoothDiscovery extends IBluetoothBase {
    void addOnBtDiscoveryListener(OnBtDiscoveryListener listener);

    void removeOnBtDiscoveryListener(OnBtDiscoveryListener listener);

    int startDeviceScan(long timeout);

    int stopDeviceScan();

    int startBLEScan(long timeout);

    int stopBLEScan();

    boolean isScanning();

    boolean isDeviceScanning();

    boolean isBleScanning();

    int getScanType();

    ArrayList<BluetoothDevice> getDiscoveredBluetoothDevices();
}
