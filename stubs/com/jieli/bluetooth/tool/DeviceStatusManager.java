/* Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): the last advertising info of each device. */
package com.jieli.bluetooth.tool;

import android.bluetooth.BluetoothDevice;
import com.jieli.bluetooth.bean.response.ADVInfoResponse;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceStatusManager {
    private static final DeviceStatusManager INSTANCE = new DeviceStatusManager();
    private final Map<String, ADVInfoResponse> advInfo = new ConcurrentHashMap<>();

    public static DeviceStatusManager getInstance() { return INSTANCE; }

    public ADVInfoResponse getAdvInfo(BluetoothDevice device) { return advInfo.get(device.getAddress()); }

    public void updateDeviceAdvInfo(BluetoothDevice device, ADVInfoResponse info) { advInfo.put(device.getAddress(), info); }
}
