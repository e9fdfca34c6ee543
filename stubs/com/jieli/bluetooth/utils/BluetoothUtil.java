/* Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): Bluetooth helpers over the Android adapter. */
package com.jieli.bluetooth.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

public class BluetoothUtil {
    public static boolean isBluetoothEnable() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public static BluetoothDevice getRemoteDevice(String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || address == null || !BluetoothAdapter.checkBluetoothAddress(address)) return null;
        return adapter.getRemoteDevice(address);
    }

    /** Six address bytes, most significant first, as "AA:BB:CC:DD:EE:FF"; null unless six bytes. */
    public static String hexDataCovetToAddress(byte[] data) {
        if (data == null || data.length != 6) return null;
        StringBuilder sb = new StringBuilder();
        for (byte b : data) sb.append(sb.length() == 0 ? "" : ":").append(String.format("%02X", b & 0xFF));
        return sb.toString();
    }

    public static String printBtDeviceInfo(BluetoothDevice device) {
        return device == null ? "null" : device.getAddress();
    }

    public static String printConnectionState(int state) {
        switch (state) {
            case 0: return "disconnected";
            case 1: return "connected";
            case 2: return "failed";
            case 3: return "connecting";
            default: return "unknown(" + state + ")";
        }
    }

    /** Whether the GATT profile reports the device connected. */
    @SuppressWarnings("MissingPermission")
    public static boolean isBleConnected(Context context, BluetoothDevice device) {
        BluetoothManager manager = context.getSystemService(BluetoothManager.class);
        return manager != null && device != null
                && manager.getConnectionState(device, BluetoothProfile.GATT) == BluetoothProfile.STATE_CONNECTED;
    }

    /** Asks the platform to drop its cached GATT services of the device (a hidden method). */
    public static boolean refreshBleDeviceCache(Context context, BluetoothGatt gatt) {
        try {
            return gatt != null && (Boolean) gatt.getClass().getMethod("refresh").invoke(gatt);
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }

    public static void printBleGattServices(BluetoothDevice device, BluetoothGatt gatt, int status) {
        if (gatt == null) return;
        for (BluetoothGattService service : gatt.getServices()) {
            JL_Log.d("BluetoothUtil", "printBleGattServices", printBtDeviceInfo(device) + " service " + service.getUuid());
        }
    }

    public static boolean deviceEquals(BluetoothDevice a, BluetoothDevice b) {
        return a != null && b != null && a.getAddress().equalsIgnoreCase(b.getAddress());
    }
}
