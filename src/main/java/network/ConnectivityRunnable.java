/*
 * Sends a connectivity reply through the receiver's field c. Mode 0 sends the value of
 * receiver.b.a(), and any other mode sends the fixed string "none".
 */
package network;

import dev.sytetia.plus.connectivity.ConnectivityBroadcastReceiver;

public final class ConnectivityRunnable implements Runnable{
    public final int mode;
    public final ConnectivityBroadcastReceiver receiver;

    public ConnectivityRunnable(ConnectivityBroadcastReceiver receiver, int mode) {
        this.mode = mode;
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                ConnectivityBroadcastReceiver receiver = this.receiver;
                // b.a() is evaluated on whatever thread runs this Runnable, just before success is
                // called.
                receiver.c.success(receiver.b.a());
                return;
            default:
                // Any nonzero mode answers "none" without consulting b.
                this.receiver.c.success("none");
                return;
        }
    }
}
