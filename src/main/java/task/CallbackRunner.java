/*
 * Packs a deferred call to one of seven static helpers into a Runnable. The mode picks the helper,
 * and the two stored objects are cast to that helper's parameter types only when run executes.
 * Modes 0 to 3 feed a record stream handler, a state stream handler, a time limiter and a
 * constraint tracking worker. Mode 4 feeds SparkChainPlugin.sendNotReadyError, and mode 5 and any
 * other mode feed audioplayers helpers with a string.
 */
package task;

import androidx.work.impl.StartStopToken;
import androidx.work.impl.background.greedy.TimeLimiter;
import androidx.work.impl.workers.ConstraintTrackingWorker;

import com.example.spark_chain.SparkChainPlugin;
import com.google.common.util.concurrent.ListenableFuture;
import com.selrinor.record.record.stream.RecorderRecordStreamHandler;
import com.selrinor.record.record.stream.RecorderStateStreamHandler;

import io.flutter.plugin.common.MethodChannel;

import xyz.lanreria.audioplayers.AudioplayersPlugin;
import xyz.lanreria.audioplayers.player.WrappedPlayer;

public final class CallbackRunner implements Runnable{
    public final int mode;
    public final Object callback;
    public final Object finder;

    /**
     * The second argument is stored in callback and the third in finder, so callers pass the
     * target object second and its payload third to match the casts in run.
     */
    public CallbackRunner(int mode, Object finder, Object callback) {
        this.mode = mode;
        this.callback = finder;
        this.finder = callback;
    }

    @Override
    public final void run() {
        // A mode paired with objects of the wrong types fails with ClassCastException here, not at
        // construction. Any mode outside 0 to 5 takes the default branch.
        switch (this.mode) {
            case 0:
                RecorderRecordStreamHandler.a((RecorderRecordStreamHandler) this.callback, (byte[]) this.finder);
                return;
            case 1:
                RecorderStateStreamHandler.b((RecorderStateStreamHandler) this.callback, (Exception) this.finder);
                return;
            case 2:
                TimeLimiter.a((TimeLimiter) this.callback, (StartStopToken) this.finder);
                return;
            case 3:
                ConstraintTrackingWorker.c((ConstraintTrackingWorker) this.callback, (ListenableFuture) this.finder);
                return;
            case 4:
                SparkChainPlugin.sendNotReadyError((MethodChannel.Result) this.callback, (String) this.finder);
                return;
            case 5:
                AudioplayersPlugin.e((WrappedPlayer) this.callback, (String) this.finder);
                return;
            default:
                AudioplayersPlugin.i((AudioplayersPlugin) this.callback, (String) this.finder);
                return;
        }
    }
}
