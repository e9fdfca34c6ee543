/* Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): the phones a device is connected to. */
package com.jieli.bluetooth.bean.device.double_connect;

public class ConnectedBtInfo {
}
