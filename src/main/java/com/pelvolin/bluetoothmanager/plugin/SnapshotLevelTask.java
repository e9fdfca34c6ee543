/*
 * Carries a manager, a drain snapshot and a level to a later run. When it runs, kind 0 calls
 * finishAudioDrain and any other kind calls completeAudioDrain, both with the same three values.
 */
package com.pelvolin.bluetoothmanager.plugin;

/**
 * 按 kind 分派的 Runnable：以排空快照结束或完成音频排空。
 */
public final class SnapshotLevelTask implements Runnable {
    public final int kind;
    public final BluetoothManager manager;
    public final TranslateAudioDrainSnapshot snapshot;
    /**
     * The level is boxed, so it can be null; it is passed on unchanged and never unboxed here.
     */
    public final Integer level;

    public SnapshotLevelTask(BluetoothManager manager, TranslateAudioDrainSnapshot snapshot, Integer level, int kind) {
        this.kind = kind;
        this.manager = manager;
        this.snapshot = snapshot;
        this.level = level;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                BluetoothManager.finishAudioDrain(manager, snapshot, level);
                return;
            default:
                BluetoothManager.completeAudioDrain(manager, snapshot, level);
                return;
        }
    }
}
