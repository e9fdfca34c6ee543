/*
 * Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): translation mode.
 * It needs a connected device; entering a mode sends it to the device (the RCSP controller's
 * earbuds) as a translation-mode command and, once the device accepts it, reports it to the
 * callback and starts the app-side translator, whose results go back to the device; exiting sets
 * the device to mode 0 the same way. eventCallback is registered with the controller,
 * release() releases the operation.
 */
package com.jieli.bluetooth.impl.rcsp.translation;

import android.bluetooth.BluetoothDevice;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.command.translation.TranslationModeCmd;
import com.jieli.bluetooth.bean.translation.TranslationMode;
import com.jieli.bluetooth.bean.translation.TranslationResult;
import com.jieli.bluetooth.impl.rcsp.RCSPController;
import com.jieli.bluetooth.interfaces.bluetooth.RcspCommandCallback;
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
    public final BTRcspEventCallback eventCallback = new BTRcspEventCallback() {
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
        controller.addBTRcspEventCallback(eventCallback);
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

    public void enterMode(TranslationMode mode, TranslationCallback callback) {
        BluetoothDevice device = controller.getUsingDevice();
        if (!init || !controller.isDeviceConnected(device)) {
            callback.onError(device, RCSPController.ERR_NOT_CONNECTED, "device not connected");
            return;
        }
        this.callback = callback;
        setDeviceMode(device, mode, new OnRcspActionCallback<Integer>() {
            @Override
            public void onSuccess(BluetoothDevice device, Integer result) {
                callback.onModeChange(device, translationMode);
                if (translationMode.getMode() != 0) startTranslating(device, callback);
            }

            @Override
            public void onError(BluetoothDevice device, BaseError error) {
                callback.onError(device, error.getCode(), error.getMessage());
            }
        });
    }

    private void startTranslating(BluetoothDevice device, TranslationCallback callback) {
        translationApi.startTranslating(translationMode, new AITranslationCallback() {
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

    /** Sends the mode to the device as a translation-mode command and keeps it once accepted. */
    private void setDeviceMode(BluetoothDevice device, TranslationMode mode, OnRcspActionCallback<Integer> callback) {
        controller.sendRcspCommand(device, TranslationModeCmd.buildSetModeCmd(mode), new RcspCommandCallback() {
            @Override
            public void onCommandResponse(BluetoothDevice device, CommandBase<?, ?> cmd) {
                Object response = cmd.getResponse();
                int result = response instanceof TranslationModeCmd.SetModeResponse
                        ? ((TranslationModeCmd.SetModeResponse) response).getResult() : -1;
                if (cmd.getStatus() != 0 || result != 0) {
                    callback.onError(device, new BaseError(RCSPController.ERR_BAD_PARAM, "device refused mode " + mode));
                    return;
                }
                translationMode = mode;
                callback.onSuccess(device, result);
            }

            @Override
            public void onErrCode(BluetoothDevice device, BaseError error) {
                callback.onError(device, error);
            }
        });
    }

    public void exitMode(OnRcspActionCallback<Integer> callback) {
        BluetoothDevice device = controller.getUsingDevice();
        if (!init || !controller.isDeviceConnected(device)) {
            callback.onError(device, new BaseError(RCSPController.ERR_NOT_CONNECTED, "device not connected"));
            return;
        }
        TranslationMode current = translationMode;
        setDeviceMode(device, new TranslationMode(0, current == null ? 0 : current.getAudioType(), 1, 16000),
                new OnRcspActionCallback<Integer>() {
                    @Override
                    public void onSuccess(BluetoothDevice device, Integer result) {
                        TranslationCallback cb = TranslationImpl.this.callback;
                        if (cb != null) cb.onModeChange(device, translationMode);
                        callback.onSuccess(device, 0);
                    }

                    @Override
                    public void onError(BluetoothDevice device, BaseError error) {
                        callback.onError(device, error);
                    }
                });
    }

    public void release() {
        controller.removeBTRcspEventCallback(eventCallback);
        init = false;
        callback = null;
    }
}
