/*
 * Routes an Android Handler message to one of many Bluetooth-related objects, using an integer
 * code fixed at construction, so one Callback class can serve many owners. The constructor only
 * stores the code and target. handleMessage casts the target to the class that code expects and
 * returns that class's result as the handled flag.
 */
package app.dispatch;

import android.os.Message;

/**
 * Handler callback that forwards a message to the target selected by {@code type}.
 */
public final class MessageHandler implements android.os.Handler.Callback {

    /**
     * Picks the branch in handleMessage. Codes 1 and 3 map to specific classes, and any other
     * value falls through to the DeviceOpHandler branch.
     */
    public final int type;
    /**
     * Must be an instance of the class that matches type. A mismatch only throws
     * ClassCastException when a message arrives, not at construction.
     */
    public final Object target;

    public MessageHandler(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final boolean handleMessage(Message msg) {
        // Cases 1 and 3 call the target's own handleMessage; the others' targets lay inside the
        // Jieli SDK's helpers. The default passes the target and the message to a static method.
        switch (type) {
            case 1:
                return ((com.jieli.bluetooth.impl.BluetoothBle) target).handleMessage(msg);
            case 3:
                return ((com.jieli.bluetooth.impl.BluetoothOperationImpl) target).handleMessage(msg);
            // Every other code, negatives included, lands here, so an unknown code is treated as a
            // DeviceOpHandler target.
            default:
                return com.pelvolin.bluetooth.manager.DeviceOpHandler.handleOpMessage((com.pelvolin.bluetooth.manager.DeviceOpHandler) target, msg);
        }
    }
}
