/*
 * A device from the connection history, with the Android device for its address and its current
 * connection state (0 none, 1 connected, 3 connecting).
 */
package com.pelvolin.bluetooth.manager

import android.bluetooth.BluetoothDevice
import com.jieli.bluetooth.bean.history.HistoryBluetoothDevice
import com.jieli.bluetooth.utils.BluetoothUtil

class HistoryDevice(val history: HistoryBluetoothDevice) {
  val device: BluetoothDevice? = BluetoothUtil.getRemoteDevice(history.address)
  var connection = 0
}
