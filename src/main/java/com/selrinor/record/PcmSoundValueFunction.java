/*
 * Kotlin Function0 bound only to a plugin, whose invoke() returns the result of pausePlayback,
 * startPlayback or stopPlayback on RecordManager.PcmSoundPlugin, depending on mode; like
 * PcmSoundCallFunction, it can serve as a PcmSoundStartTask action.
 */
package com.selrinor.record;

public final class PcmSoundValueFunction implements kotlin.jvm.functions.Function0 {
    // selects which handler invoke() dispatches to
    public final int mode;
    public final RecordManager.PcmSoundPlugin plugin;
    public PcmSoundValueFunction(RecordManager.PcmSoundPlugin pcmSoundPlugin, int mode) {
        this.mode = mode;
        this.plugin = pcmSoundPlugin;
    }
    @Override
    public final java.lang.Object invoke() {
        switch (this.mode) {
            case 0: {
                return RecordManager.PcmSoundPlugin.pausePlayback(plugin);
            }
            case 1: {
                return RecordManager.PcmSoundPlugin.startPlayback(plugin);
            }
            // Modes 0 and 1 are explicit; any other value, including 2, calls stopPlayback.
            default: {
                return RecordManager.PcmSoundPlugin.stopPlayback(plugin);
            }
        }
    }
}
