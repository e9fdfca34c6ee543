/*
 * Runs a captured Function0 through a BluetoothManager helper that also receives the Result to
 * answer. Kind 0 uses runAsyncWithResult and any other value uses runAsyncTask. The action is
 * passed first, then the manager and the result; this class never invokes the action itself.
 */
package com.pelvolin.bluetoothmanager.plugin;

import io.flutter.plugin.common.MethodChannel;

import kotlin.jvm.functions.Function0;

/**
 * 按 kind 分派的 Runnable，执行 Function0 并把结果回复给 Result。
 */
public final class FunctionResultTask implements Runnable {
    public final int kind;
    public final Function0 action;
    public final BluetoothManager manager;
    public final MethodChannel.Result result;

    public FunctionResultTask(Function0 action, BluetoothManager manager, MethodChannel.Result result, int kind) {
        this.kind = kind;
        this.action = action;
        this.manager = manager;
        this.result = result;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                BluetoothManager.runAsyncWithResult(this.action, this.manager, this.result);
                return;
            default:
                BluetoothManager.runAsyncTask(this.action, this.manager, this.result);
                return;
        }
    }
}
