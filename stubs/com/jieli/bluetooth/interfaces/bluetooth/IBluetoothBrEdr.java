/* Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): the classic profiles (A2DP/HFP). */
package com.jieli.bluetooth.interfaces.bluetooth;

import android.bluetooth.BluetoothDevice;

public interface IBluetoothBrEdr extends IBluetoothBase {
    void addOnBrEdrListener(OnBrEdrListener listener);

    void removeOnBrEdrListener(OnBrEdrListener listener);

    int connectBrEdrDevice(BluetoothDevice device);

    boolean connectByA2dp(BluetoothDevice device);

    boolean connectByHfp(BluetoothDevice device);

    boolean connectByProfiles(BluetoothDevice device);

    boolean disconnectByProfiles(BluetoothDevice device);

    boolean disconnectFromA2dp(BluetoothDevice device);

    boolean disconnectFromHfp(BluetoothDevice device);

    int isConnectedByA2dp(BluetoothDevice device);

    int isConnectedByHfp(BluetoothDevice device);

    int isConnectedByProfile(BluetoothDevice device);

    boolean isBrEdrConnecting();

    BluetoothDevice getConnectingBrEdrDevice();

    BluetoothDevice getActivityBluetoothDevice();

    boolean setActivityBluetoothDevice(BluetoothDevice device);
}
