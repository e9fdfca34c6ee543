/*
 * Receives the result of an integer device action and ignores it: neither path changes any state
 * or reports to a caller.
 */
package com.pelvolin.bluetoothmanager.plugin

import android.bluetooth.BluetoothDevice
import com.jieli.bluetooth.bean.base.BaseError
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspActionCallback

internal class EqInfoCallback(
    private val manager: BluetoothManager,
) : OnRcspActionCallback<Int> {

    override fun onSuccess(device: BluetoothDevice?, result: Int?) {
    }

    override fun onError(device: BluetoothDevice?, error: BaseError?) {
    }

}
