/*
 * Runs each task one of two ways, chosen by the int given at construction: mode 0 hands the
 * runnable to ArchTaskExecutor's disk I/O executor, and any other mode runs it at once
 * on the calling thread.
 */
package app.executor;

import androidx.arch.core.executor.ArchTaskExecutor;

import java.util.concurrent.Executor;

public final class DelegatingExecutor implements Executor {
    public final int mode;

    public DelegatingExecutor(int mode) {
        this.mode = mode;
    }

    @Override
    public final void execute(Runnable runnable) {
        switch (mode) {
            case 0:
                ArchTaskExecutor.getInstance().executeOnDiskIO(runnable);
                return;
            default:
                runnable.run();
                return;
        }
    }
}
