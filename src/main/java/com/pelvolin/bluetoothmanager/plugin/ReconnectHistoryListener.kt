/*
 * Turns a history reconnect outcome into one integer for an optional callback: 0 on success and -1
 * on failure.
 */
package com.pelvolin.bluetoothmanager.plugin

import com.jieli.bluetooth.bean.base.BaseError
import com.jieli.bluetooth.bean.history.HistoryBluetoothDevice
import com.jieli.bluetooth.interfaces.OnReconnectHistoryRecordListener

internal class ReconnectHistoryListener(private val onResult: ((Int) -> Void?)?) :
    OnReconnectHistoryRecordListener {
    /**
     * The device and error are not passed on, so the callback only learns that the reconnect
     * failed, and a null callback makes both outcomes do nothing.
     */
    override fun onFailed(history: HistoryBluetoothDevice?, error: BaseError?) {
        onResult?.invoke(-1)
    }

    override fun onSuccess(record: HistoryBluetoothDevice?) {
        onResult?.invoke(0)
    }
}
