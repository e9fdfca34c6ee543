/*
 * Defers a call on a DelayMetCommandHandler: run calls the static helper a in mode 0 and b in any
 * other mode, each time passing the stored handler.
 */
package alarm;

import androidx.work.impl.background.systemalarm.DelayMetCommandHandler;

public final class DelayMetRunner implements Runnable{
    public final int mode;
    public final DelayMetCommandHandler handler;

    public DelayMetRunner(DelayMetCommandHandler handler, int mode) {
        this.mode = mode;
        this.handler = handler;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                DelayMetCommandHandler.a(this.handler);
                return;
            // Every nonzero mode, negatives included, takes this branch.
            default:
                DelayMetCommandHandler.b(this.handler);
                return;
        }
    }
}
