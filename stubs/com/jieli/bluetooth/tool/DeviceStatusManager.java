/* Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): what is known of each device: its connection status as last reported, the device info the RCSP layer read from it, and its last advertising info. */
package com.jieli.bluetooth.tool;

import android.bluetooth.BluetoothDevice;
import com.jieli.bluetooth.bean.response.ADVInfoResponse;
import com.jieli.bluetooth.bean.response.TargetInfoResponse;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceStatusManager {
    private static final DeviceStatusManager INSTANCE = new DeviceStatusManager();
    private final Map<String, ADVInfoResponse> advInfo = new ConcurrentHashMap<>();
    private final Map<String, Integer> connectStatus = new ConcurrentHashMap<>();
    private final Map<String, TargetInfoResponse> deviceInfo = new ConcurrentHashMap<>();

    public static DeviceStatusManager getInstance() { return INSTANCE; }

    public ADVInfoResponse getAdvInfo(BluetoothDevice device) { return advInfo.get(device.getAddress()); }

    public void updateDeviceAdvInfo(BluetoothDevice device, ADVInfoResponse info) { advInfo.put(device.getAddress(), info); }

    /** 0 disconnected (also for a device never seen), 1 connected, 2 failed, 3 connecting. */
    public int getDeviceConnectStatus(BluetoothDevice device) {
        Integer status = device == null ? null : connectStatus.get(device.getAddress());
        return status == null ? 0 : status;
    }

    public void updateDeviceConnectStatus(BluetoothDevice device, int status) { connectStatus.put(device.getAddress(), status); }

    public TargetInfoResponse getDeviceInfo(BluetoothDevice device) { return device == null ? null : deviceInfo.get(device.getAddress()); }

    public void updateDeviceInfo(BluetoothDevice device, TargetInfoResponse info) { deviceInfo.put(device.getAddress(), info); }

    /** A device counts as authenticated once the RCSP layer has read its info. */
    public boolean isAuthBtDevice(BluetoothDevice device) { return getDeviceInfo(device) != null; }

    public boolean isMandatoryUpgrade(BluetoothDevice device) {
        TargetInfoResponse info = getDeviceInfo(device);
        return info != null && info.isMandatoryUpgrade();
    }

    public boolean isEnterLowPowerMode(BluetoothDevice device) {
        TargetInfoResponse info = getDeviceInfo(device);
        return info != null && info.isLowPowerMode();
    }

    public void removeDeviceStatus(BluetoothDevice device) {
        if (device != null) removeDeviceStatus(device.getAddress());
    }

    public void removeDeviceStatus(String address) {
        connectStatus.remove(address);
        deviceInfo.remove(address);
        advInfo.remove(address);
    }

    public void release() {
        connectStatus.clear();
        deviceInfo.clear();
        advInfo.clear();
    }
}
