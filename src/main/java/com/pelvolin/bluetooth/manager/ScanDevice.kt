/*
 * A device found by a scan, with what it advertised and its connection state (0 none, 1
 * connected, 3 connecting).
 */
package com.pelvolin.bluetooth.manager

import android.bluetooth.BluetoothDevice
import com.jieli.bluetooth.bean.BleScanMessage

class ScanDevice(val device: BluetoothDevice, val bleScanMessage: BleScanMessage) {
  var connection = 0
}
