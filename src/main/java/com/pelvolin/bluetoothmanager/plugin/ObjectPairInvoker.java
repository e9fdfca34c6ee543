/*
 * Holds two untyped values and, on invoke, casts them to the pair of types the chosen kind needs
 * before calling a static helper. Kind 0 aborts an encoder for release, 1 reports an elapsed drain
 * delay to JieliCallSdkDrainTracker, 2 connects a scanned device by String, 3 forwards a
 * TranslationMode change, and any other kind forwards an exit error message. The return value of
 * the helper is returned.
 */
package com.pelvolin.bluetoothmanager.plugin;

import com.jieli.bluetooth.bean.translation.TranslationMode;

import kotlin.jvm.functions.Function0;

/**
 * 按 kind 分派的 Function0，两个捕获值的类型随 kind 而定。
 */
public final class ObjectPairInvoker implements Function0 {
    public final int kind;
    public final Object first;
    /**
     * The casts happen only inside invoke, so a mismatched pair is not caught at construction; it
     * fails with ClassCastException when invoked.
     */
    public final Object second;

    public ObjectPairInvoker(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                return JieliCallCodecDirection.runAbortEncoderForRelease((JieliCallCodecDirection) this.first, (JieliCallCodecDirection.EncoderState) this.second);
            case 1:
                return JieliCallSdkDrainTracker.onDrainDelayElapsed((JieliCallSdkDrainTracker) this.first, (JieliCallSdkDrainTracker.DrainSnapshot) this.second);
            case 2:
                return BluetoothManager.connectScanDeviceCall((BluetoothManager) this.first, (String) this.second);
            case 3:
                return TranslationEventRelay.invokeOnModeChange((AndroidTranslationCallback) this.first, (TranslationMode) this.second);
            default:
                return ExitTranslateModeCallback.invokeOnExitError((AndroidExitCallback) this.first, (String) this.second);
        }
    }
}
