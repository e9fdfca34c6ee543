/*
 * Runnable that holds only a MethodChannel.Result and, when run, passes it to a reply helper from
 * one of four classes belonging to different plugins, chosen by mode.
 */
package com.selrinor.record;

import com.example.spark_chain.SparkChainPlugin;
import com.fluttercandies.photo_manager.util.ResultHandler;

import dev.sytelin.flutter_blue_classic.FlutterBlueClassicPlugin;

import io.flutter.plugin.common.MethodChannel;

public final class ResultReplyTask implements java.lang.Runnable {
    // selects which handler run() dispatches to
    public final int mode;
    public final MethodChannel.Result result;
    public ResultReplyTask(MethodChannel.Result result, int i) {
        this.mode = i;
        this.result = result;
    }
    @Override
    public final void run() {
        switch (this.mode) {
            // Modes 0, 1 and 2 each map to one helper; any other value, negative ones included,
            // goes to ResultHandler.b.
            case 0: {
                RecordManager.PcmSoundPlugin.replyTrue(result);
                return;
            }
            case 1: {
                FlutterBlueClassicPlugin.l(result);
                return;
            }
            case 2: {
                SparkChainPlugin.replyOk(result);
                return;
            }
            default: {
                ResultHandler.b(result);
            }
        }
    }
}
