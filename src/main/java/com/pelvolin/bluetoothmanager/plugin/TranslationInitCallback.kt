/*
 * Completes a translation init attempt on the manager's gate with 0 when the device accepts it,
 * and with -1 when the device refuses it or the request fails.
 */
package com.pelvolin.bluetoothmanager.plugin

import android.bluetooth.BluetoothDevice
import com.jieli.bluetooth.bean.base.BaseError
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspActionCallback

internal class TranslationInitCallback(
    private val manager: BluetoothManager,
    private val attempt: JieliTranslationInitGate.Attempt,
) : OnRcspActionCallback<Boolean> {

    override fun onSuccess(device: BluetoothDevice?, success: Boolean?) {
        // A null result counts as refused, so only an explicit true gives 0.
        val accepted = success == true
        // A stale attempt ignores the result.
        manager.translationInitGate.complete(attempt, if (accepted) 0 else -1)
    }

    override fun onError(device: BluetoothDevice?, error: BaseError?) {
        // Errors always complete the attempt with -1, the same code as a refusal.
        manager.translationInitGate.complete(attempt, -1)
    }

}
