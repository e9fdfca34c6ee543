/*
 * Implements the library's action callback for a history Bluetooth device and keeps the
 * BluetoothManager it was built with; neither outcome returns a value or changes any state.
 */
package com.pelvolin.bluetoothmanager.plugin

import com.jieli.bluetooth.bean.base.BaseError
import com.jieli.bluetooth.bean.history.HistoryBluetoothDevice
import com.jieli.bluetooth.interfaces.IActionCallback

internal class HistoryDeviceCallback(
    private val manager: BluetoothManager
) : IActionCallback<HistoryBluetoothDevice> {
    override fun onSuccess(record: HistoryBluetoothDevice?) {
    }
    override fun onError(error: BaseError?) {
    }
}
