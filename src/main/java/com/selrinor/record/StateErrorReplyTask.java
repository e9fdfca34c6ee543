/*
 * Runnable that delivers a captured IllegalStateException to a Flutter MethodChannel.Result
 * through one of two RecordManager.PcmSoundPlugin reply helpers, picked by mode.
 */
package com.selrinor.record;

import io.flutter.plugin.common.MethodChannel;

public final class StateErrorReplyTask implements java.lang.Runnable {
    // selects which handler run() dispatches to
    public final int mode;
    public final MethodChannel.Result result;
    public final IllegalStateException error;
    public StateErrorReplyTask(MethodChannel.Result result, IllegalStateException illegalStateException, int mode) {
        this.mode = mode;
        this.result = result;
        this.error = illegalStateException;
    }
    @Override
    public final void run() {
        switch (this.mode) {
            // Mode 0 calls replyStateError; any other mode value calls replyStateErrorWithResult.
            case 0: {
                RecordManager.PcmSoundPlugin.replyStateError(result, error);
                return;
            }
            default: {
                RecordManager.PcmSoundPlugin.replyStateErrorWithResult(result, error);
            }
        }
    }
}
