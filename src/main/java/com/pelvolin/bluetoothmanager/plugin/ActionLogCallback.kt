/*
 * Serves as an RCSP action callback whose success and error handlers both do nothing, so the
 * outcome of the action is dropped.
 */
package com.pelvolin.bluetoothmanager.plugin

import android.bluetooth.BluetoothDevice
import com.jieli.bluetooth.bean.base.BaseError
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspActionCallback

internal class ActionLogCallback(
    private val manager: BluetoothManager,
) : OnRcspActionCallback<Boolean> {
    override fun onSuccess(device: BluetoothDevice?, message: Boolean?) {
    }

    override fun onError(device: BluetoothDevice?, error: BaseError?) {
    }
}
