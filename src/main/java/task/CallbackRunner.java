/*
 * Packs a deferred call to one of three static helpers into a Runnable. The mode picks the helper,
 * and the two stored objects are cast to that helper's parameter types only when run executes.
 * Modes 0 and 1 feed a record stream handler and a state stream handler, mode 4 feeds
 * SparkChainPlugin.sendNotReadyError; any other mode does nothing.
 */
package task;


import com.example.spark_chain.SparkChainPlugin;
import com.selrinor.record.record.stream.RecorderRecordStreamHandler;
import com.selrinor.record.record.stream.RecorderStateStreamHandler;

import io.flutter.plugin.common.MethodChannel;


public final class CallbackRunner implements Runnable{
    public final int mode;
    public final Object target;
    public final Object payload;

    /**
     * Callers pass the target object second and its payload third to match the casts in run.
     */
    public CallbackRunner(int mode, Object target, Object payload) {
        this.mode = mode;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        // A mode paired with objects of the wrong types fails with ClassCastException here, not at
        // construction.
        switch (this.mode) {
            case 0:
                RecorderRecordStreamHandler.deliverRecordChunk((RecorderRecordStreamHandler) this.target, (byte[]) this.payload);
                return;
            case 1:
                RecorderStateStreamHandler.deliverStateError((RecorderStateStreamHandler) this.target, (Exception) this.payload);
                return;
            case 4:
                SparkChainPlugin.sendNotReadyError((MethodChannel.Result) this.target, (String) this.payload);
                return;
        }
    }
}
