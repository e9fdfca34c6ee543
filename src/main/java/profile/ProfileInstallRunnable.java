/*
 * Runs ProfileInstaller.writeProfile in one of two modes. Mode 0 moves the work onto a background
 * thread. Any other mode passes the context, a DelegatingExecutor built with 1 (which runs tasks
 * at once) and a callback that logs the diagnostics to ProfileInstaller.writeProfile.
 */
package profile;

import android.content.Context;
import android.util.Log;

import androidx.profileinstaller.ProfileInstaller;

import app.executor.DelegatingExecutor;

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
                DelegatingExecutor taskExecutor = new DelegatingExecutor(1);
                ProfileInstaller.DiagnosticsCallback diagnosticsCallback = new ProfileInstaller.DiagnosticsCallback() {
                    @Override
                    public void onDiagnosticReceived(int code, Object data) {
                        Log.d("ProfileInstaller", "diagnostic " + code + " " + data);
                    }

                    @Override
                    public void onResultReceived(int code, Object data) {
                        Log.d("ProfileInstaller", "result " + code + " " + data);
                    }
                };
                ProfileInstaller.writeProfile(this.context, taskExecutor, diagnosticsCallback);
                return;
        }
    }
}
