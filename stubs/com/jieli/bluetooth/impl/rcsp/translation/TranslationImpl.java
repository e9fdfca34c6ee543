/*
 * Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): translation mode.
 * It needs a connected device; entering a mode tells the device (the RCSP controller's earbuds)
 * the mode, reports it to the callback and starts the app-side translator, whose results go back
 * to the device; exiting returns the device to mode 0. k is the event callback registered with the
 * controller, c() releases the operation.
 */
package com.jieli.bluetooth.impl.rcsp.translation;

import android.bluetooth.BluetoothDevice;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.translation.TranslationMode;
import com.jieli.bluetooth.bean.translation.TranslationResult;
import com.jieli.bluetooth.impl.rcsp.RCSPController;
import com.jieli.bluetooth.interfaces.rcsp.callback.BTRcspEventCallback;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspActionCallback;
import com.jieli.bluetooth.interfaces.rcsp.translation.AITranslationCallback;
import com.jieli.bluetooth.interfaces.rcsp.translation.IAITranslationApi;
import com.jieli.bluetooth.interfaces.rcsp.translation.TranslationCallback;

public class TranslationImpl {
    private final RCSPController controller;
    private final IAITranslationApi translationApi;
    private volatile boolean init;
    private volatile TranslationMode translationMode;
    private volatile TranslationCallback callback;
    private volatile long resultBytes;

    /** Ends translation when the device disconnects. */
    public final BTRcspEventCallback k = new BTRcspEventCallback() {
        @Override
        public void onConnection(BluetoothDevice device, int status) {
            if (status == 0 && translationMode != null && translationMode.getMode() != 0) {
                translationMode = new TranslationMode(0, translationMode.getAudioType(), 1, translationMode.getSampleRate());
                if (translationApi.isWorking()) translationApi.stopTranslating();
                TranslationCallback cb = callback;
                if (cb != null) cb.onModeChange(device, translationMode);
            }
        }
    };

    public TranslationImpl(RCSPController controller, IAITranslationApi translationApi, OnRcspActionCallback<Boolean> callback) {
        this.controller = controller;
        this.translationApi = translationApi;
        controller.addBTRcspEventCallback(k);
        BluetoothDevice device = controller.getUsingDevice();
        if (controller.isDeviceConnected(device)) {
            init = true;
            translationMode = new TranslationMode(0, 0, 1, 16000);
            callback.onSuccess(device, true);
        } else {
            callback.onError(device, new BaseError(RCSPController.ERR_NOT_CONNECTED, "device not connected"));
        }
    }

    public boolean isInit() { return init; }

    public TranslationMode getTranslationMode() { return translationMode; }

    public boolean isWorking() { return init && translationApi.isWorking(); }

    /** Bytes of translation results the device has received. */
    public long getResultBytes() { return resultBytes; }

    public void enterMode(TranslationMode mode, TranslationCallback callback) {
        BluetoothDevice device = controller.getUsingDevice();
        if (!init || !controller.isDeviceConnected(device)) {
            callback.onError(device, RCSPController.ERR_NOT_CONNECTED, "device not connected");
            return;
        }
        this.callback = callback;
        translationMode = mode;
        callback.onModeChange(device, mode);
        if (mode.getMode() != 0) {
            translationApi.startTranslating(mode, new AITranslationCallback() {
                @Override public void onStart() {}

                @Override public void onStop(int code, String message) {}

                @Override
                public void onTranslateResult(TranslationResult result) {
                    if (result.getTranslationTTSData() != null && result.getTranslationTTSData().getAudioData() != null) {
                        resultBytes += result.getTranslationTTSData().getAudioData().length;
                    }
                }

                @Override
                public void onTranslateError(long id, int code, String message) {
                    callback.onError(device, code, message);
                }
            });
        }
    }

    public void exitMode(OnRcspActionCallback<Integer> callback) {
        BluetoothDevice device = controller.getUsingDevice();
        if (!init || !controller.isDeviceConnected(device)) {
            callback.onError(device, new BaseError(RCSPController.ERR_NOT_CONNECTED, "device not connected"));
            return;
        }
        TranslationMode current = translationMode;
        translationMode = new TranslationMode(0, current == null ? 0 : current.getAudioType(), 1, 16000);
        TranslationCallback cb = this.callback;
        if (cb != null) cb.onModeChange(device, translationMode);
        callback.onSuccess(device, 0);
    }

    public void c() {
        controller.removeBTRcspEventCallback(k);
        init = false;
        callback = null;
    }
}
