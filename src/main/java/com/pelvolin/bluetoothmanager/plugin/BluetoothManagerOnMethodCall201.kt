/*
 * Receives the result of an integer device action. Both paths read the manager tag and the device
 * name, and on error the message, without changing any state or reporting to a caller.
 */
package com.pelvolin.bluetoothmanager.plugin

import android.bluetooth.BluetoothDevice
import com.jieli.bluetooth.bean.base.BaseError
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspActionCallback

internal class BluetoothManagerOnMethodCall201(
    private val manager: BluetoothManager,
) : OnRcspActionCallback<Int> {

    override fun onSuccess(device: BluetoothDevice?, result: Int?) {
        val tag = manager.tag
        device?.name
    }

    override fun onError(device: BluetoothDevice?, error: BaseError?) {
        val tag = manager.tag
        device?.name
        error?.message
    }

}
