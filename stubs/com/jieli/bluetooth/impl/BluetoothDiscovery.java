/*
 * Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): scanning over
 * Android's Bluetooth adapter. A device scan starts the adapter's discovery and reports the paired
 * devices and every device the adapter finds (ACTION_FOUND); a BLE scan reports what the LE
 * scanner sees. Each ends when its time is up or it is stopped. Results arrive on the main thread.
 */
package com.jieli.bluetooth.impl;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import com.jieli.bluetooth.bean.BleScanMessage;
import com.jieli.bluetooth.bean.BluetoothOption;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.interfaces.bluetooth.IBluetoothDiscovery;
import com.jieli.bluetooth.interfaces.bluetooth.OnBtDiscoveryListener;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@SuppressLint("MissingPermission")
public class BluetoothDiscovery extends BluetoothBase implements IBluetoothDiscovery {
    public static final int ERR_BLUETOOTH_OFF = 4101;
    /** getScanType: no scan, a device (classic) scan, a BLE scan. */
    public static final int SCAN_NONE = -1, SCAN_DEVICE = 0, SCAN_BLE = 1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnBtDiscoveryListener> listeners = new CopyOnWriteArrayList<>();
    private final List<BluetoothDevice> discovered = new CopyOnWriteArrayList<>();
    private volatile boolean deviceScanning;
    private volatile boolean bleScanning;
    private final Runnable deviceScanTimeout = this::stopDeviceScan;
    private final Runnable bleScanTimeout = this::stopBLEScan;
    private final BroadcastReceiver foundReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (device != null) found(device, intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, (short) 0), false);
        }
    };
    private final ScanCallback leCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            found(result.getDevice(), result.getRssi(), true);
        }

        @Override
        public void onScanFailed(int errorCode) {
            for (OnBtDiscoveryListener l : listeners) l.onDiscoveryError(new BaseError(3, errorCode, "BLE scan failed"));
            stopBLEScan();
        }
    };

    public BluetoothDiscovery(Context context, BluetoothOption option) {
        super(context, option);
    }

    @Override
    public String getFunctionType() { return "discovery"; }

    @Override
    public void addOnBtDiscoveryListener(OnBtDiscoveryListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    @Override
    public void removeOnBtDiscoveryListener(OnBtDiscoveryListener listener) { listeners.remove(listener); }

    /** Returns 0 when the scan runs, ERR_BLUETOOTH_OFF when the adapter is off or missing. */
    @Override
    public int startDeviceScan(long timeout) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) return ERR_BLUETOOTH_OFF;
        if (!deviceScanning) {
            deviceScanning = true;
            discovered.clear();
            mContext.registerReceiver(foundReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
            adapter.startDiscovery();
            for (OnBtDiscoveryListener l : listeners) l.onDiscoveryStatusChange(false, true);
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                handler.post(() -> found(device, (short) 0, false));
            }
        }
        handler.removeCallbacks(deviceScanTimeout);
        handler.postDelayed(deviceScanTimeout, timeout);
        return 0;
    }

    @Override
    public int stopDeviceScan() {
        handler.removeCallbacks(deviceScanTimeout);
        if (!deviceScanning) return 0;
        deviceScanning = false;
        mContext.unregisterReceiver(foundReceiver);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) adapter.cancelDiscovery();
        for (OnBtDiscoveryListener l : listeners) l.onDiscoveryStatusChange(false, false);
        return 0;
    }

    @Override
    public int startBLEScan(long timeout) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothLeScanner scanner = adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeScanner();
        if (scanner == null) return ERR_BLUETOOTH_OFF;
        if (!bleScanning) {
            bleScanning = true;
            discovered.clear();
            scanner.startScan(leCallback);
            for (OnBtDiscoveryListener l : listeners) l.onDiscoveryStatusChange(true, true);
        }
        handler.removeCallbacks(bleScanTimeout);
        handler.postDelayed(bleScanTimeout, timeout);
        return 0;
    }

    @Override
    public int stopBLEScan() {
        handler.removeCallbacks(bleScanTimeout);
        if (!bleScanning) return 0;
        bleScanning = false;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        if (scanner != null) scanner.stopScan(leCallback);
        for (OnBtDiscoveryListener l : listeners) l.onDiscoveryStatusChange(true, false);
        return 0;
    }

    private void found(BluetoothDevice device, int rssi, boolean ble) {
        if (ble ? !bleScanning : !deviceScanning) return;
        if (!discovered.contains(device)) discovered.add(device);
        BleScanMessage message = new BleScanMessage().setEdrAddr(device.getAddress()).setRssi(rssi).setEnableConnect(true);
        for (OnBtDiscoveryListener l : listeners) l.onDiscoveryDevice(device, message);
    }

    @Override
    public boolean isScanning() { return deviceScanning || bleScanning; }

    @Override
    public boolean isDeviceScanning() { return deviceScanning; }

    @Override
    public boolean isBleScanning() { return bleScanning; }

    @Override
    public int getScanType() { return bleScanning ? SCAN_BLE : deviceScanning ? SCAN_DEVICE : SCAN_NONE; }

    /** The devices the last scan found, kept after it ends. */
    @Override
    public ArrayList<BluetoothDevice> getDiscoveredBluetoothDevices() { return new ArrayList<>(discovered); }

    @Override
    public void destroy() {
        stopDeviceScan();
        stopBLEScan();
        listeners.clear();
    }
}
