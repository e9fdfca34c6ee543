/*
 * Runnable that delivers a captured IllegalArgumentException to a Flutter MethodChannel.Result
 * through one of two RecordManager.PcmSoundPlugin reply helpers, picked by mode.
 */
package com.selrinor.record;

import io.flutter.plugin.common.MethodChannel;

public final class ErrorReplyTask implements java.lang.Runnable {
    // selects which handler run() dispatches to
    public final int mode;
    public final MethodChannel.Result result;
    public final IllegalArgumentException error;
    public ErrorReplyTask(MethodChannel.Result result, IllegalArgumentException illegalArgumentException, int mode) {
        this.mode = mode;
        this.result = result;
        this.error = illegalArgumentException;
    }
    @Override
    public final void run() {
        switch (this.mode) {
            // Mode 0 calls replyInvalidArgument; any other mode value calls
            // replyInvalidArgumentWithResult.
            case 0: {
                RecordManager.PcmSoundPlugin.replyInvalidArgument(result, error);
                return;
            }
            default: {
                RecordManager.PcmSoundPlugin.replyInvalidArgumentWithResult(result, error);
            }
        }
    }
}
