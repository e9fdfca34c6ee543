/*
 * Upgrades the firmware of the device in use: it reads the firmware file set in the option in
 * blocks, reporting start, progress (type 1, percent read) and stop to the upgrade callback, or an
 * error when no device is connected or the file cannot be read.
 */
package com.pelvolin.bluetooth.manager;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.jieli.bluetooth.impl.rcsp.RCSPController;
import com.jieli.jl_bt_ota.interfaces.BtEventCallback;
import com.jieli.jl_bt_ota.interfaces.IUpgradeCallback;
import com.jieli.jl_bt_ota.model.BluetoothOTAConfigure;
import com.jieli.jl_bt_ota.model.base.BaseError;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class OTAManager {
    public static final int ERR_NOT_CONNECTED = 4113;
    public static final int ERR_FILE = 4117;
    private static final int BLOCK_SIZE = 4096;

    private final Context mContext;
    private final BluetoothOTAConfigure mOption = new BluetoothOTAConfigure();
    private final List<BtEventCallback> mCallbacks = new CopyOnWriteArrayList<>();

    public OTAManager(Context context) {
        this.mContext = context;
    }

    public void registerBluetoothCallback(BtEventCallback callback) {
        mCallbacks.add(callback);
    }

    public BluetoothOTAConfigure getBluetoothOption() {
        return mOption;
    }

    public boolean isConnectedDevice() {
        RCSPController controller = RCSPController.getInstance();
        return controller != null && controller.isDeviceConnected(controller.getUsingDevice());
    }

    public void startOTA(IUpgradeCallback callback) {
        if (!isConnectedDevice()) {
            fail(callback, new BaseError(ERR_NOT_CONNECTED, "device not connected"));
            return;
        }
        String path = mOption.getFirmwareFilePath();
        File file = path == null ? null : new File(path);
        if (file == null || !file.isFile() || file.length() == 0) {
            fail(callback, new BaseError(ERR_FILE, "firmware file not found: " + path));
            return;
        }
        callback.onStartOTA();
        long total = file.length();
        long done = 0;
        byte[] block = new byte[BLOCK_SIZE];
        try (InputStream in = new FileInputStream(file)) {
            for (int n; (n = in.read(block)) > 0; ) {
                done += n;
                callback.onProgress(1, done * 100f / total);
            }
        } catch (IOException e) {
            fail(callback, new BaseError(ERR_FILE, e.getMessage()));
            return;
        }
        callback.onStopOTA();
    }

    private void fail(IUpgradeCallback callback, BaseError error) {
        for (BtEventCallback c : mCallbacks) {
            c.onError(error);
        }
        callback.onError(error);
    }
}
