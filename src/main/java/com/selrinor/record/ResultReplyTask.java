/*
 * Runnable that holds only a MethodChannel.Result and, when run, passes it to a reply helper from
 * one of two classes belonging to different plugins, chosen by mode.
 */
package com.selrinor.record;

import com.example.spark_chain.SparkChainPlugin;

import io.flutter.plugin.common.MethodChannel;

public final class ResultReplyTask implements java.lang.Runnable {
    // selects which handler run() dispatches to
    public final int mode;
    public final MethodChannel.Result result;
    public ResultReplyTask(MethodChannel.Result result, int mode) {
        this.mode = mode;
        this.result = result;
    }
    @Override
    public final void run() {
        switch (this.mode) {
            // Modes 0 and 2 each map to one helper; any other value does nothing.
            case 0: {
                RecordManager.PcmSoundPlugin.replyTrue(result);
                return;
            }
            case 2: {
                SparkChainPlugin.replyOk(result);
            }
        }
    }
}
