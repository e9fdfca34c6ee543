/*
 * Kotlin Function0 that binds a MethodCall and a plugin so that a static
 * RecordManager.PcmSoundPlugin handler can be invoked later with no arguments, its return value
 * passed straight back; it fits the action slot of PcmSoundStartTask.
 */
package com.selrinor.record;

import io.flutter.plugin.common.MethodCall;

public final class PcmSoundCallFunction implements kotlin.jvm.functions.Function0 {
    // selects which handler invoke() dispatches to
    public final int mode;
    public final MethodCall call;
    public final RecordManager.PcmSoundPlugin plugin;
    public PcmSoundCallFunction(MethodCall methodCall, RecordManager.PcmSoundPlugin pcmSoundPlugin, int mode) {
        this.mode = mode;
        this.call = methodCall;
        this.plugin = pcmSoundPlugin;
    }
    @Override
    public final java.lang.Object invoke() {
        switch (this.mode) {
            // Mode 0 goes to handleAudioRoute; all other modes go to setupSession.
            case 0: {
                return RecordManager.PcmSoundPlugin.handleAudioRoute(call, plugin);
            }
            default: {
                return RecordManager.PcmSoundPlugin.setupSession(call, plugin);
            }
        }
    }
}
