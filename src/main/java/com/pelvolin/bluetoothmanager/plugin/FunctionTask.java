/*
 * Wraps a Function0 in a Runnable and lets the kind choose which static runner invokes it. Kind 0
 * uses BluetoothManager.invokeWorkerTask, kinds 1 and 2 use the delayed or posted runner on the
 * translation coordinator delegate class, and other kinds use
 * JieliCallHandlerThreadCodecWorker.runTask.
 */
package com.pelvolin.bluetoothmanager.plugin;

import kotlin.jvm.functions.Function0;

/**
 * 按 kind 分派的 Runnable，在对应位置执行 Function0。
 */
public final class FunctionTask implements Runnable {
    public final int kind;
    public final Function0 action;

    public FunctionTask(int kind, Function0 action) {
        this.kind = kind;
        this.action = action;
    }

    @Override
    public final void run() {
        // Any kind above 2 or below 0 goes to the runner of the codec worker.
        switch (kind) {
            case 0:
                BluetoothManager.invokeWorkerTask(this.action);
                return;
            case 1:
                WorkerHandlerWriteScheduler.runDelayedTask(this.action);
                return;
            case 2:
                WorkerHandlerWriteScheduler.runPostedTask(this.action);
                return;
            default:
                JieliCallHandlerThreadCodecWorker.runTask(this.action);
                return;
        }
    }
}
