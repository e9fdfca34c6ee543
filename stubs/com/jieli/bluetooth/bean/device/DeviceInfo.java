/* Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): the device info, with its default alarm bells. */
package com.jieli.bluetooth.bean.device;

public class DeviceInfo extends com.jieli.bluetooth.bean.response.TargetInfoResponse {
    private java.util.List<com.jieli.bluetooth.bean.device.alarm.DefaultAlarmBell> alarmDefaultBells;

    public java.util.List<com.jieli.bluetooth.bean.device.alarm.DefaultAlarmBell> getAlarmDefaultBells() { return alarmDefaultBells; }
    public void setAlarmDefaultBells(java.util.List<com.jieli.bluetooth.bean.device.alarm.DefaultAlarmBell> alarmDefaultBells) { this.alarmDefaultBells = alarmDefaultBells; }
}
