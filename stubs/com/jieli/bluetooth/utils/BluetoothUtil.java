/* Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): Bluetooth helpers over the Android adapter. */
package com.jieli.bluetooth.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.ParcelUuid;
import com.jieli.bluetooth.bean.BluetoothOption;
import java.util.ArrayList;
import java.util.List;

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

    public static String printBtConnection(int state) {
        switch (state) {
            case BluetoothProfile.STATE_DISCONNECTED: return "disconnected";
            case BluetoothProfile.STATE_CONNECTING: return "connecting";
            case BluetoothProfile.STATE_CONNECTED: return "connected";
            case BluetoothProfile.STATE_DISCONNECTING: return "disconnecting";
            default: return "unknown(" + state + ")";
        }
    }

    /** BLE is used when the option demands it or the device speaks only BLE. */
    public static boolean isUseBle(BluetoothOption option, BluetoothDevice device) {
        return (option != null && option.isMandatoryUseBLE()) || (device != null && device.getType() == BluetoothDevice.DEVICE_TYPE_LE);
    }

    public static boolean deviceHasA2dp(Context context, BluetoothDevice device) {
        return deviceHasUuid(device, "0000110b-0000-1000-8000-00805f9b34fb");
    }

    public static boolean deviceHasHfp(Context context, BluetoothDevice device) {
        return deviceHasUuid(device, "0000111e-0000-1000-8000-00805f9b34fb");
    }

    @SuppressWarnings("MissingPermission")
    private static boolean deviceHasUuid(BluetoothDevice device, String uuid) {
        ParcelUuid[] uuids = device == null ? null : device.getUuids();
        if (uuids == null) return false;
        for (ParcelUuid parcelUuid : uuids) {
            if (parcelUuid.getUuid().toString().equalsIgnoreCase(uuid)) return true;
        }
        return false;
    }

    @SuppressWarnings({"MissingPermission", "deprecation"})
    public static boolean enableBluetooth(Context context) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && (adapter.isEnabled() || adapter.enable());
    }

    @SuppressWarnings({"MissingPermission", "deprecation"})
    public static boolean disableBluetooth(Context context) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && (!adapter.isEnabled() || adapter.disable());
    }

    /** Bonded devices of BLE or dual type. */
    @SuppressWarnings("MissingPermission")
    public static List<BluetoothDevice> getPairedBLEDevices(Context context) {
        List<BluetoothDevice> list = new ArrayList<>();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) return list;
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            int type = device.getType();
            if (type == BluetoothDevice.DEVICE_TYPE_LE || type == BluetoothDevice.DEVICE_TYPE_DUAL) list.add(device);
        }
        return list;
    }

    /** The devices the GATT profile reports connected. */
    @SuppressWarnings("MissingPermission")
    public static List<BluetoothDevice> getConnectedBleDeviceList(Context context) {
        BluetoothManager manager = context.getSystemService(BluetoothManager.class);
        return manager == null ? new ArrayList<>() : new ArrayList<>(manager.getConnectedDevices(BluetoothProfile.GATT));
    }

    /** Bonded devices that have a link to this phone now (the hidden isConnected). */
    @SuppressWarnings("MissingPermission")
    public static List<BluetoothDevice> getSystemConnectedBtDeviceList(Context context) {
        List<BluetoothDevice> list = new ArrayList<>();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) return list;
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            try {
                if ((Boolean) device.getClass().getMethod("isConnected").invoke(device)) list.add(device);
            } catch (ReflectiveOperationException e) {
                JL_Log.w("BluetoothUtil", "getSystemConnectedBtDeviceList", e.toString());
            }
        }
        return list;
    }
}
