/*
 * Handles failure of an RCSP action that is paired with a VoiceModeListCallback: it removes that
 * event callback and answers Flutter with an empty list. Success sends no reply from here.
 */
package com.pelvolin.bluetoothmanager.plugin

import android.bluetooth.BluetoothDevice
import com.jieli.bluetooth.bean.base.BaseError
import com.jieli.bluetooth.impl.rcsp.RCSPController
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspActionCallback
import io.flutter.plugin.common.MethodChannel
import java.util.concurrent.atomic.AtomicBoolean

internal class EmptyListActionCallback(
    private val manager: BluetoothManager,
    private val resultCalled: AtomicBoolean,
    private val controller: RCSPController,
    private val callback: VoiceModeListCallback,
    private val result: MethodChannel.Result,
) : OnRcspActionCallback<Boolean> {

    override fun onSuccess(device: BluetoothDevice?, message: Boolean?) {
    }

    override fun onError(device: BluetoothDevice?, error: BaseError?) {
        // If the VoiceModeListCallback shares this same flag, whichever of the two fires first
        // sends the reply and the other does nothing.
        if (resultCalled.compareAndSet(false, true)) {
            // 移除事件回调
            controller.removeBTRcspEventCallback(callback)
            manager.mainHandler?.post(ResultCallbackTask(result, 7))
        } else {
            // 重复调用回调
        }
    }

    companion object {
        @JvmStatic
    fun replyWithEmptyList(result: MethodChannel.Result) {
            result.success(emptyList<Any>())
        }
    }
}
