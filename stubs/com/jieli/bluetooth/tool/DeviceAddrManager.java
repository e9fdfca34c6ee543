/*
 * Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): the record of
 * devices connected before (newest first), the way each was connected, the classic address that
 * a device's RCSP info maps its address to, and the address of the last device connected. The
 * records live as long as this process.
 */
package com.jieli.bluetooth.tool;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import com.jieli.bluetooth.bean.history.HistoryBluetoothDevice;
import com.jieli.bluetooth.bean.response.TargetInfoResponse;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DeviceAddrManager {
    private static final DeviceAddrManager INSTANCE = new DeviceAddrManager();
    private final List<HistoryBluetoothDevice> history = new CopyOnWriteArrayList<>();
    private final Map<String, String> mappedAddr = new ConcurrentHashMap<>();
    private volatile String cacheBleDeviceAddr;

    public static DeviceAddrManager getInstance() { return INSTANCE; }

    /** A copy; syncHistoryBluetoothDeviceRecord stores a changed one. */
    public List<HistoryBluetoothDevice> getHistoryBtDeviceList() { return new ArrayList<>(history); }

    public void syncHistoryBluetoothDeviceRecord(List<HistoryBluetoothDevice> records) {
        history.clear();
        history.addAll(records);
    }

    /** The index of the record with the address, or -1. */
    public int isContains(List<HistoryBluetoothDevice> records, String address) {
        for (int i = 0; i < records.size(); i++) {
            if (isMatchDevice(records.get(i).getAddress(), address)) return i;
        }
        return -1;
    }

    public HistoryBluetoothDevice findHistoryBluetoothDevice(String address) {
        int index = isContains(history, address);
        if (index < 0) index = isContains(history, getDeviceAddr(address));
        return index < 0 ? null : history.get(index);
    }

    public HistoryBluetoothDevice findHistoryBluetoothDevice(BluetoothDevice device) {
        return device == null ? null : findHistoryBluetoothDevice(device.getAddress());
    }

    /** Records the device first in the history with the way it is connected (0 BLE, 1 SPP, 2 ATT). */
    @SuppressLint("MissingPermission")
    public void saveBluetoothDeviceAddr(BluetoothDevice device, int btType) {
        TargetInfoResponse info = DeviceStatusManager.getInstance().getDeviceInfo(device);
        if (info != null && info.getEdrAddr() != null && !isMatchDevice(info.getEdrAddr(), device.getAddress())) {
            mappedAddr.put(device.getAddress().toUpperCase(), info.getEdrAddr());
            mappedAddr.put(info.getEdrAddr().toUpperCase(), device.getAddress());
        }
        history.removeIf(record -> isMatchDevice(record.getAddress(), device.getAddress()));
        HistoryBluetoothDevice record = new HistoryBluetoothDevice();
        record.setName(device.getName());
        record.setAddress(device.getAddress());
        record.setType(btType);
        history.add(0, record);
    }

    /** The address the device's other transport uses, or null. */
    public String getDeviceAddr(String address) {
        return address == null ? null : mappedAddr.get(address.toUpperCase());
    }

    public void removeDeviceAddr(String address) {
        if (address == null) return;
        String other = mappedAddr.remove(address.toUpperCase());
        if (other != null) mappedAddr.remove(other.toUpperCase());
    }

    /** The way the device was connected last, or -1. */
    public int getDeviceConnectWay(String address) {
        HistoryBluetoothDevice record = address == null ? null : findHistoryBluetoothDevice(address);
        return record == null ? -1 : record.getType();
    }

    public void saveCacheBleDeviceAddr(BluetoothDevice device) { cacheBleDeviceAddr = device.getAddress(); }

    public String getCacheBleDeviceAddr() { return cacheBleDeviceAddr; }

    public void removeCacheBluetoothDeviceAddr() { cacheBleDeviceAddr = null; }

    public boolean isMatchDevice(String a, String b) { return a != null && a.equalsIgnoreCase(b); }

    /** The same device, or the device its address is mapped to. */
    public boolean isMatchDevice(BluetoothDevice a, BluetoothDevice b) {
        if (a == null || b == null) return false;
        return isMatchDevice(a.getAddress(), b.getAddress()) || isMatchDevice(getDeviceAddr(a.getAddress()), b.getAddress());
    }

    /** Forgets the address mappings; the history stays. */
    public void release() {
        mappedAddr.clear();
    }
}
