/*
 * Runnable that passes a deferred action, the plugin and a channel result to one of two static
 * RecordManager.PcmSoundPlugin helpers, chosen by mode when run.
 */
package com.selrinor.record;

import io.flutter.plugin.common.MethodChannel;

import kotlin.jvm.functions.Function0;

public final class PcmSoundStartTask implements java.lang.Runnable {
    // selects which handler run() dispatches to
    public final int mode;
    public final RecordManager.PcmSoundPlugin plugin;
    public final MethodChannel.Result result;
    public final Function0 action;
    /**
     * Only stores its arguments; no helper is called until run().
     */
    public PcmSoundStartTask(Function0 function0, RecordManager.PcmSoundPlugin pcmSoundPlugin, MethodChannel.Result result, int mode) {
        this.mode = mode;
        this.action = function0;
        this.plugin = pcmSoundPlugin;
        this.result = result;
    }
    @Override
    public final void run() {
        switch (this.mode) {
            // Mode 0 uses runAsyncTaskWithResult; every other mode value, not just 1, falls
            // through to runAsyncTask.
            case 0: {
                RecordManager.PcmSoundPlugin.runAsyncTaskWithResult(action, plugin, result);
                return;
            }
            default: {
                RecordManager.PcmSoundPlugin.runAsyncTask(action, plugin, result);
            }
        }
    }
}
