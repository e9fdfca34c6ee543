/*
 * Runs ProfileInstaller.b in one of two modes. Mode 0 moves the work onto a background thread. Any
 * other mode passes the context, a TaskExecutor built with 1, the ProfileInstaller.a callback and
 * false directly to ProfileInstaller.b.
 */
package profile;

import android.content.Context;

import androidx.profileinstaller.ProfileInstaller;

import app.executor.TaskExecutor;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ProfileInstallRunnable implements Runnable{
    public final int mode;
    public final Context context;

    public ProfileInstallRunnable(Context context, int mode) {
        this.mode = mode;
        this.context = context;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                // The pool has no core threads and at most one, with a 0 ms keep-alive, so its
                // only worker ends as soon as the queue is empty. The queued instance uses mode 1,
                // so it takes the default branch instead of queuing itself again.
                new ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue()).execute(new ProfileInstallRunnable(this.context, 1));
                return;
            default:
                TaskExecutor taskExecutor = new TaskExecutor(1);
                ProfileInstaller.DiagnosticsCallback diagnosticsCallback = ProfileInstaller.a;
                ProfileInstaller.b(this.context, taskExecutor, diagnosticsCallback, false);
                return;
        }
    }
}
