/* Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): device events; override those wanted. */
package com.jieli.bluetooth.interfaces.rcsp.callback;

import android.bluetooth.BluetoothDevice;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.base.VoiceMode;
import com.jieli.bluetooth.bean.device.alarm.AlarmBean;
import com.jieli.bluetooth.bean.device.double_connect.ConnectedBtInfo;
import com.jieli.bluetooth.bean.device.eq.EqInfo;
import com.jieli.bluetooth.bean.device.eq.EqPresetInfo;
import com.jieli.bluetooth.bean.device.voice.VolumeInfo;
import java.util.List;

public abstract class BTRcspEventCallback {
    public void onConnection(BluetoothDevice device, int status) {}
    public void onDeviceCommand(BluetoothDevice device, CommandBase command) {}
    public void onVolumeChange(BluetoothDevice device, VolumeInfo info) {}
    public void onPhoneCallStatusChange(BluetoothDevice device, int status) {}
    public void onSwitchConnectedDevice(BluetoothDevice device) {}
    public void onAlarmNotify(BluetoothDevice device, AlarmBean alarmBean) {}
    public void onAlarmStop(BluetoothDevice device, AlarmBean alarmBean) {}
    public void onBondStatus(BluetoothDevice device, int status) {}
    public void onDeviceRequestOp(BluetoothDevice device, int op) {}
    public void onConnectedBtInfo(BluetoothDevice device, ConnectedBtInfo info) {}
    public void onEqChange(BluetoothDevice device, EqInfo eqInfo) {}
    public void onEqPresetChange(BluetoothDevice device, EqPresetInfo info) {}
    public void onVoiceModeList(BluetoothDevice device, List<VoiceMode> voiceModes) {}
    public void onCurrentVoiceMode(BluetoothDevice device, VoiceMode voiceMode) {}
}
