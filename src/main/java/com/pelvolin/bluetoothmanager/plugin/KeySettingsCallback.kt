/*
 * Receives the result of a Boolean device action and ignores it: neither path changes any state or
 * reports to a caller.
 */
package com.pelvolin.bluetoothmanager.plugin

import android.bluetooth.BluetoothDevice
import com.jieli.bluetooth.bean.base.BaseError
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspActionCallback

internal class KeySettingsCallback(
    private val manager: BluetoothManager,
) : OnRcspActionCallback<Boolean> {
    override fun onSuccess(device: BluetoothDevice?, result: Boolean?) {
    }

    override fun onError(device: BluetoothDevice?, error: BaseError?) {
    }
}
