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
     * Picks the branch in handleMessage. Codes 0 through 12 map to specific classes, and any other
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
        // Cases 0, 1 and 8 to 11 call a method on the target itself. The others pass the target
        // and the message to a static method of its class.
        switch (type) {
            case 0:
                return ((com.jieli.bluetooth.tool.ble.SendBleDataThread) target).a(msg);
            case 1:
                return ((com.jieli.bluetooth.impl.BluetoothBle) target).a(msg);
            case 2:
                return com.jieli.bluetooth.impl.BluetoothDiscovery.a((com.jieli.bluetooth.impl.BluetoothDiscovery) target, msg);
            case 3:
                return com.jieli.bluetooth.impl.BluetoothOperationImpl.a((com.jieli.bluetooth.impl.BluetoothOperationImpl) target, msg);
            case 4:
                return com.jieli.bluetooth.impl.BluetoothPair.a((com.jieli.bluetooth.impl.BluetoothPair) target, msg);
            case 5:
                return com.jieli.bluetooth.impl.BluetoothSpp.a((com.jieli.bluetooth.impl.BluetoothSpp) target, msg);
            case 6:
                return com.jieli.bluetooth.impl.rcsp.charging_case.ChargingCaseOpImpl.a((com.jieli.bluetooth.impl.rcsp.charging_case.ChargingCaseOpImpl) target, msg);
            case 7:
                return com.jieli.bluetooth.impl.rcsp.data_transfer.DataTransferOpImpl.a((com.jieli.bluetooth.impl.rcsp.data_transfer.DataTransferOpImpl) target, msg);
            case 8:
                return ((com.jieli.bluetooth.impl.rcsp.task.CreateFileTask) target).a(msg);
            case 9:
                return ((com.jieli.bluetooth.impl.rcsp.translation.TranslationImpl) target).a(msg);
            case 10:
                return ((com.jieli.bluetooth.tool.DeviceReConnectManager) target).a(msg);
            case 11:
                return ((com.jieli.bluetooth.tool.DeviceReconnectManagerModify) target).a(msg);
            case 12:
                // This BluetoothDiscovery is a different class from the one in case 2, so the two
                // codes are not interchangeable.
                return com.jieli.jl_bt_ota.impl.BluetoothDiscovery.c((com.jieli.jl_bt_ota.impl.BluetoothDiscovery) target, msg);
            // Negative codes and codes above 12 also land here, so an unknown code is treated as a
            // DeviceOpHandler target.
            default:
                return com.pelvolin.bluetooth.manager.DeviceOpHandler.handleOpMessage((com.pelvolin.bluetooth.manager.DeviceOpHandler) target, msg);
        }
    }
}
