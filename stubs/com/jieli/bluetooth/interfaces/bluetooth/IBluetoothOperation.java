/* Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): the connection layer, over the scan, pairing, classic, SPP and BLE helpers. */
package com.jieli.bluetooth.interfaces.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import com.jieli.bluetooth.bean.history.HistoryBluetoothDevice;
import com.jieli.bluetooth.interfaces.IActionCallback;
import com.jieli.bluetooth.interfaces.OnReconnectHistoryRecordListener;
import java.util.List;
import java.util.UUID;

public interface IBluetoothOperation extends IBluetoothDiscovery, IBluetoothPair, IBluetoothBrEdr, IBluetoothSpp, IBluetoothBle {
    boolean isBluetoothEnabled();
    boolean enableBluetooth();
    boolean disableBluetooth();
    boolean registerBluetoothCallback(IBluetoothCallback callback);
    boolean unregisterBluetoothCallback(IBluetoothCallback callback);
    boolean isConnecting();
    BluetoothDevice getConnectingDevice();
    int connectBtDevice(BluetoothDevice device);
    int connectBtDevice(BluetoothDevice device, int way);
    void disconnectBtDevice(BluetoothDevice device);
    boolean isConnectedDevice(BluetoothDevice device);
    boolean isConnectedBLEDevice(BluetoothDevice device);
    boolean checkDeviceIsCertify(BluetoothDevice device);
    @Deprecated
    void checkBleIsConnected();
    BluetoothDevice getConnectedDevice();
    void setConnectedDevice(BluetoothDevice device);
    List<BluetoothDevice> getConnectedDeviceList();
    List<BluetoothDevice> getConnectedSppList();
    BluetoothGatt getConnectedBluetoothGatt();
    boolean writeDataToBLEDevice(BluetoothDevice device, UUID serviceUUID, UUID writeUUID, byte[] data);
    BluetoothDevice getCacheEdrDevice(BluetoothDevice device);
    BluetoothDevice getRemoteDevice(String address);
    List<BluetoothDevice> getPairedBLEDevices();
    List<BluetoothDevice> getDevicesConnectedByProfile();
    boolean deviceHasA2dp(BluetoothDevice device);
    boolean deviceHasHfp(BluetoothDevice device);
    int startConnectByBreProfiles(BluetoothDevice device);
    void synchronizationBtDeviceStatus();
    boolean fastConnect();
    boolean isReconnecting();
    boolean stopReconnect();
    void reconnectHistoryBluetoothDevice(HistoryBluetoothDevice history, long timeoutMs, OnReconnectHistoryRecordListener listener);
    HistoryBluetoothDevice findHistoryBluetoothDevice(String address);
    void syncHistoryBtDeviceRecord();
    void removeHistoryDevice(HistoryBluetoothDevice history, IActionCallback<HistoryBluetoothDevice> callback);
}
