/*
 * Replies to a Flutter call with 0 when an Int-valued RCSP action succeeds and with -1 when it
 * fails. The Int that the device returns is not passed on.
 */
package com.pelvolin.bluetoothmanager.plugin

import android.bluetooth.BluetoothDevice
import com.jieli.bluetooth.bean.base.BaseError
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspActionCallback
import io.flutter.plugin.common.MethodChannel
import java.util.concurrent.atomic.AtomicBoolean

internal class IntActionCallback(
    private val flutterMode: Int,
    private val jlValue: Int,
    private val resultCalled: AtomicBoolean,
    private val manager: BluetoothManager,
    private val result: MethodChannel.Result,
) : OnRcspActionCallback<Int> {
    override fun onSuccess(device: BluetoothDevice?, message: Int?) {
        // The shared flag allows a single reply, even when both handlers fire or other callbacks
        // use the same flag.
        if (resultCalled.compareAndSet(false, true)) {
            manager.mainHandler?.post(ResultCallbackTask(result, 10))
        } else {
            // 重复调用回调
        }
    }

    override fun onError(device: BluetoothDevice?, error: BaseError?) {
        if (resultCalled.compareAndSet(false, true)) {
            manager.mainHandler?.post(ResultCallbackTask(result, 11))
        } else {
            // 重复调用回调
        }
    }

    companion object {
        @JvmStatic fun replySuccess(result: MethodChannel.Result) = result.success(0)

        @JvmStatic fun replyError(result: MethodChannel.Result) = result.success(-1)
    }
}
