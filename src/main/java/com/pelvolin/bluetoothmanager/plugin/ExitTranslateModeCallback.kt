/*
 * Handles the result of an exit-translation-mode request. On success or failure it first stops any
 * running translation, then on the worker reports idle, or an error with code -1, to the exit
 * callback.
 */
package com.pelvolin.bluetoothmanager.plugin

import android.bluetooth.BluetoothDevice
import com.jieli.bluetooth.bean.base.BaseError
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspActionCallback

internal class ExitTranslateModeCallback(
    private val manager: BluetoothManager,
    private val callback: AndroidExitCallback,
) : OnRcspActionCallback<Int> {

    override fun onSuccess(device: BluetoothDevice?, message: Int?) {
        if (this.manager.mAITranslationImpl.isWorking()) {
            this.manager.mAITranslationImpl.stopTranslating()
        }
        this.manager.dispatchOnWorker(ExitCallbackInvoker(this.callback, 1) as () -> Unit)
    }

    override fun onError(device: BluetoothDevice?, error: BaseError?) {
        // Falls back to a fixed message when the error or its message is null.
        val message = error?.message ?: "exitTranslateMode failed"
        if (this.manager.mAITranslationImpl.isWorking()) {
            this.manager.mAITranslationImpl.stopTranslating()
        }
        this.manager.dispatchOnWorker(ObjectPairInvoker(4, this.callback, message) as () -> Unit)
    }

    companion object {
        @JvmStatic fun invokeOnIdle(callback: AndroidExitCallback): Any = callback.onIdle()

        @JvmStatic fun invokeOnExitError(callback: AndroidExitCallback, message: String): Any = callback.onError(-1, message)
    }
}
