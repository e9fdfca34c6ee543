/*
 * Runnable that passes a RecordManager.PcmSoundPlugin to one of two of its static helpers,
 * notifyFeed or runPlaybackLoop, according to mode.
 */
package com.selrinor.record;

public final class PcmSoundCleanupTask implements java.lang.Runnable {
    // selects which handler run() dispatches to
    public final int mode;
    public final RecordManager.PcmSoundPlugin plugin;
    public PcmSoundCleanupTask(RecordManager.PcmSoundPlugin pcmSoundPlugin, int mode) {
        this.mode = mode;
        this.plugin = pcmSoundPlugin;
    }
    @Override
    public final void run() {
        switch (this.mode) {
            // Only mode 0 reaches notifyFeed; every other value runs runPlaybackLoop.
            case 0: {
                RecordManager.PcmSoundPlugin.notifyFeed(plugin);
                return;
            }
            default: {
                RecordManager.PcmSoundPlugin.runPlaybackLoop(plugin);
            }
        }
    }
}
