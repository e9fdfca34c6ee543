/*
 * Follows the alarms a device rings: when an alarm stops on the device, the bell it played is
 * stopped too.
 */
package com.pelvolin.bluetooth.manager;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.device.alarm.AlarmBean;
import com.jieli.bluetooth.impl.rcsp.RCSPController;
import com.jieli.bluetooth.utils.JL_Log;

public class AlarmHandler {
    private final RCSPController mController;

    public AlarmHandler(RCSPController controller) {
        this.mController = controller;
    }

    public void onAlarmNotify(BluetoothDevice device, AlarmBean alarmBean) {
        JL_Log.d("AlarmHandler", "onAlarmNotify", String.valueOf(alarmBean));
    }

    public void onAlarmStop(BluetoothDevice device, AlarmBean alarmBean) {
        mController.stopPlayAlarmBell(device, null);
    }
}
