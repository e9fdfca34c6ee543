/*
 * Turns an idle notification for an AndroidExitCallback into a Function0. Kind 0 goes through
 * AndroidTranslationNativeAdapter.notifyIdle and any other value through
 * ExitTranslateModeCallback.invokeOnIdle; invoke returns the result
 * of the helper.
 */
package com.pelvolin.bluetoothmanager.plugin;

import kotlin.jvm.functions.Function0;

/**
 * 按 kind 分派的 Function0，通知 AndroidExitCallback 进入空闲。
 */
public final class ExitCallbackInvoker implements Function0 {
    public final int kind;
    public final AndroidExitCallback callback;

    public ExitCallbackInvoker(AndroidExitCallback callback, int kind) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                return BluetoothManager.notifyIdle(this.callback);
            default:
                return ExitTranslateModeCallback.invokeOnIdle(this.callback);
        }
    }
}
