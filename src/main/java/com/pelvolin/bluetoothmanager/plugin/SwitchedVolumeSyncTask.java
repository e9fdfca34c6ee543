/*
 * Defers one of three actions until run: kind 0 reapplies volume through AndroidDeviceVolumeSync,
 * kind 1 releases translation resources on a BluetoothManager, and every other kind passes the
 * target to notifyNoDevice as a Function3.
 */
package com.pelvolin.bluetoothmanager.plugin;

import kotlin.jvm.functions.Function3;

/**
 * 按 kind 分派的 Runnable：音量同步重放、翻译资源释放或无设备通知。
 */
public final class SwitchedVolumeSyncTask implements Runnable {
    public final int kind;
    /**
     * The target is untyped so that one class can serve all three kinds, and run casts it; a
     * target that does not match the kind fails with ClassCastException.
     */
    public final Object target;

    public SwitchedVolumeSyncTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                AndroidDeviceVolumeSync.reapplyFromRunnable((AndroidDeviceVolumeSync) target);
                return;
            case 1:
                BluetoothManager.releaseTranslationResources((BluetoothManager) target);
                return;
            default:
                BluetoothManager.notifyNoDevice((Function3) target);
                return;
        }
    }
}
