/*
 * Runnable that switches on b and casts the stored object to match. Mode 0 calls
 * ReportFullyDrawnExecutorImpl.a, mode 1 calls ComponentDialog.b, and any other mode calls
 * FullyDrawnReporter.a. A wrong pairing only fails when run() executes.
 */
package androidx.activity;

public final class j implements Runnable {
    public final Object c;
    public final int b;

    public j(int i, Object obj) {
        b = i;
        c = obj;
    }

    @Override
    public final void run() {
        switch (b) {
            case 0:
                ComponentActivity.ReportFullyDrawnExecutorImpl.a((ComponentActivity.ReportFullyDrawnExecutorImpl) c);
                return;
            case 1:
                ComponentDialog.b((ComponentDialog) c);
                return;
            default:
                FullyDrawnReporter.a((FullyDrawnReporter) c);
                return;
        }
    }
}
