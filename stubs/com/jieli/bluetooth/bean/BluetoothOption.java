/* Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): how the SDK connects. */
package com.jieli.bluetooth.bean;

import com.jieli.bluetooth.bean.ble.BleCharacteristic;
import java.util.ArrayList;
import java.util.List;

public class BluetoothOption {
    private int priority;
    private boolean skipNoNameDev = true;
    private boolean useMultiDevice;
    private boolean useDeviceAuth = true;
    private int timeoutMs = 8000;
    private boolean mandatoryUseBLE;
    private boolean useBleBondWay;
    private boolean reconnect = true;
    private boolean autoConnectBle;
    private int reconnectDelay = 1000;
    private int mtu = 509;
    /** Whether the app has asked its devices to save power. */
    private boolean enterLowPowerMode;
    private final List<BleCharacteristic> bleCharacteristics = new ArrayList<>();

    public static BluetoothOption createDefaultOption() { return new BluetoothOption(); }

    public BluetoothOption setPriority(int priority) { this.priority = priority; return this; }
    public BluetoothOption setSkipNoNameDev(boolean skip) { this.skipNoNameDev = skip; return this; }
    public boolean isSkipNoNameDev() { return skipNoNameDev; }
    public BluetoothOption setUseMultiDevice(boolean use) { this.useMultiDevice = use; return this; }
    public boolean isUseMultiDevice() { return useMultiDevice; }
    public BluetoothOption setUseDeviceAuth(boolean use) { this.useDeviceAuth = use; return this; }
    public BluetoothOption setTimeoutMs(int timeoutMs) { this.timeoutMs = timeoutMs; return this; }
    public boolean isMandatoryUseBLE() { return mandatoryUseBLE; }
    public boolean isUseBleBondWay() { return useBleBondWay; }
    public boolean isReconnect() { return reconnect; }
    public boolean isAutoConnectBle() { return autoConnectBle; }
    public int getReconnectDelay() { return reconnectDelay; }
    public int getMtu() { return mtu; }
    public List<BleCharacteristic> getBleCharacteristics() { return bleCharacteristics; }
    public int getPriority() { return priority; }
    public boolean isUseDeviceAuth() { return useDeviceAuth; }
    public boolean isEnterLowPowerMode() { return enterLowPowerMode; }
}
