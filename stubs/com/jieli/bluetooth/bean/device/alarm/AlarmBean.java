/* Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): an alarm the device rings. */
package com.jieli.bluetooth.bean.device.alarm;

public class AlarmBean {
}
