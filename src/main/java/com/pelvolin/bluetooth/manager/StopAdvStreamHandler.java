/*
 * Turns off a device's advertising broadcast the first time it sends a notify-adv-info command.
 * Its address is kept so later notifies from it send no request, and onConnection removes the
 * address so the next notify turns broadcast off again.
 */
package com.pelvolin.bluetooth.manager;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.impl.rcsp.RCSPController;

import java.util.ArrayList;
import java.util.List;

public class StopAdvStreamHandler {
    private final RCSPController mController;
    private final List<String> blockList = new ArrayList<>();

    private static final int CMD_ID_NOTIFY_ADV_INFO = 194;

    public StopAdvStreamHandler(RCSPController controller) {
        this.mController = controller;
    }

    public void onDeviceCommand(BluetoothDevice device, CommandBase command) {
        if (command.getId() == CMD_ID_NOTIFY_ADV_INFO) {
            if (!blockList.contains(device.getAddress())) {
                blockList.add(device.getAddress());
                mController.controlAdvBroadcast(device, false, null);
            }
        }

    }


    public void onConnection(BluetoothDevice device, int status) {
        blockList.remove(device.getAddress());

    }

}
