/*
 * Answers a Flutter method call with 0 when the RCSP action succeeds and with -1 when it fails,
 * and posts the reply to the manager's main handler.
 */
package com.pelvolin.bluetoothmanager.plugin

import android.bluetooth.BluetoothDevice
import com.jieli.bluetooth.bean.base.BaseError
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspActionCallback
import io.flutter.plugin.common.MethodChannel
import java.util.concurrent.atomic.AtomicBoolean

internal class ReplyOnceCallback(
    private val resultCalled: AtomicBoolean,
    private val manager: BluetoothManager,
    private val result: MethodChannel.Result,
) : OnRcspActionCallback<Boolean> {
    override fun onSuccess(device: BluetoothDevice?, message: Boolean?) {
        // Only the first callback to set the shared flag replies, because a Flutter result must
        // not be answered twice; later calls do nothing.
        if (resultCalled.compareAndSet(false, true)) {
            manager.mainHandler?.post(ResultCallbackTask(result, 5))
        } else {
            // 重复调用回调
        }
    }

    override fun onError(device: BluetoothDevice?, error: BaseError?) {
        if (resultCalled.compareAndSet(false, true)) {
            manager.mainHandler?.post(ResultCallbackTask(result, 6))
        } else {
            // 重复调用回调
        }
    }

    companion object {
        @JvmStatic fun replySuccess(result: MethodChannel.Result) = result.success(0)

        @JvmStatic fun replyError(result: MethodChannel.Result) = result.success(-1)
    }
}
