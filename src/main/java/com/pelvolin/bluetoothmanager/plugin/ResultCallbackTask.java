/*
 * Defers a reply to a Flutter MethodChannel.Result so that it can be sent later. The kind picks
 * one of sixteen static reply helpers, split between BluetoothManager and several
 * callback classes of onMethodCall, and each helper receives only the result object. Flutter
 * accepts a single reply per Result, so running more than one of these tasks for the same result
 * would conflict.
 */
package com.pelvolin.bluetoothmanager.plugin;

import io.flutter.plugin.common.MethodChannel;

/**
 * 按 kind 分派的 Runnable，向 MethodChannel.Result 回复对应结果。
 */
public final class ResultCallbackTask implements Runnable {
    /**
     * Values 0 to 14 select a named branch. Anything else, including a negative value, falls to
     * replyErrorMap on CommandDataCallback.
     */
    public final int kind;
    public final MethodChannel.Result result;

    public ResultCallbackTask(MethodChannel.Result result, int kind) {
        this.kind = kind;
        this.result = result;
    }

    @Override
    public final void run() {
        // Kinds 0 to 4 call BluetoothManager directly, while 5 to 14 and the default call the
        // callback classes of onMethodCall. Several helpers share a name such as replySuccess, so the
        // owning class, not the name, decides which reply is sent.
        switch (kind) {
            case 0:
                BluetoothManager.replyConfigured(result);
                return;
            case 1:
                BluetoothManager.replyMinusOne(result);
                return;
            case 2:
                BluetoothManager.replyEmptyPayload(result);
                return;
            case 3:
                BluetoothManager.replySuccess(result);
                return;
            case 4:
                BluetoothManager.replyEmptyList(result);
                return;
            case 5:
                ReplyOnceCallback.replySuccess(result);
                return;
            case 6:
                ReplyOnceCallback.replyError(result);
                return;
            case 7:
                EmptyListActionCallback.replyWithEmptyList(result);
                return;
            case 8:
                ResultCodeCallback.replyError(result);
                return;
            case 9:
                ResultCodeCallback.replySuccess(result);
                return;
            case 10:
                IntActionCallback.replySuccess(result);
                return;
            case 11:
                IntActionCallback.replyError(result);
                return;
            case 12:
                CommandResultCallback.replyFailure(result);
                return;
            case 13:
                CommandResultCallback.replySuccess(result);
                return;
            case 14:
                CommandResultCallback.replyErrCode(result);
                return;
            default:
                CommandDataCallback.replyErrorMap(result);
                return;
        }
    }
}
