/*
 * Runs a deferred action, chosen by kind when run executes: kind 1 delivers a Jieli OTA event,
 * other kinds do nothing. The owner, argument and flag captured at construction are cast to the
 * types that branch needs and passed through.
 */
package app.dispatch;

/**
 * Runnable that performs one of several deferred actions, selected by {@code kind}.
 */
public final class TaskRunner implements Runnable {

    /**
     * 1 selects the OTA event delivery.
     */
    public final int kind;
    public final Object owner;
    public final Object argument;
    /**
     * Passed unchanged as the last argument.
     */
    public final boolean flag;

    public TaskRunner(Object owner, Object argument, boolean flag, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.argument = argument;
        this.flag = flag;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 1:
                com.pelvolin.bluetoothmanager.plugin.BluetoothManager.deliverMap(
                    (com.pelvolin.bluetoothmanager.plugin.BluetoothManager) owner,
                    (java.util.HashMap) argument,
                    flag);
                break;
        }
    }
}
