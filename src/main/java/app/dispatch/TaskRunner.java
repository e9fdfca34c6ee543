/*
 * Runs one of three deferred actions, chosen by kind when run executes. The owner, argument and
 * flag captured at construction are cast to the types that branch needs and passed through.
 */
package app.dispatch;

/**
 * Runnable that performs one of several deferred actions, selected by {@code kind}.
 */
public final class TaskRunner implements Runnable {

    /**
     * 0 and 1 select fixed calls, and any other value runs the file-browse branch.
     */
    public final int kind;
    public final Object owner;
    public final Object argument;
    /**
     * Passed unchanged as the last argument in cases 0 and 1, and to onFileReadStop in the default
     * branch.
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
            case 0:
                com.jieli.bluetooth.tool.ble.SendBleDataThread.a(
                    (com.jieli.bluetooth.interfaces.bluetooth.OnWriteDataCallback) owner,
                    (com.jieli.bluetooth.tool.ble.SendBleDataThread.BleSendTask) argument,
                    flag);
                break;
            case 1:
                com.pelvolin.bluetoothmanager.plugin.BluetoothManager.deliverMap(
                    (com.pelvolin.bluetoothmanager.plugin.BluetoothManager) owner,
                    (java.util.HashMap) argument,
                    flag);
                break;
            default:
                // The casts happen only inside run, so a mismatched owner or argument fails on the
                // thread that runs this task.
                com.jieli.filebrowse.FileBrowseManager fileBrowseManager = (com.jieli.filebrowse.FileBrowseManager) owner;
                java.util.List list = (java.util.List) argument;
                com.jieli.filebrowse.callback.FileObserverCbManager observerManager = fileBrowseManager.c_2;
                // The list is delivered before the read-stop notice, so observers get the files
                // first.
                observerManager.onFileReceiver(list);
                observerManager.onFileReadStop(flag);
                break;
        }
    }
}
