/*
 * Maps the outcome of an RCSP action to an integer reply for Flutter, 0 on success and -1 on
 * error, and posts it to the manager's main handler.
 */
package com.pelvolin.bluetoothmanager.plugin

import android.bluetooth.BluetoothDevice
import com.jieli.bluetooth.bean.base.BaseError
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspActionCallback
import io.flutter.plugin.common.MethodChannel
import java.util.concurrent.atomic.AtomicBoolean

internal class ResultCodeCallback(
    private val resultCalled: AtomicBoolean,
    private val manager: BluetoothManager,
    private val result: MethodChannel.Result,
) : OnRcspActionCallback<Boolean> {
    override fun onSuccess(device: BluetoothDevice?, message: Boolean?) {
        // compareAndSet on the shared flag lets only the first callback reply; any later success
        // or error is ignored, because a result may be answered only once.
        if (resultCalled.compareAndSet(false, true)) {
            manager.mainHandler?.post(ResultCallbackTask(result, 9))
        } else {
            // 重复调用回调
        }
    }

    override fun onError(device: BluetoothDevice?, error: BaseError?) {
        if (resultCalled.compareAndSet(false, true)) {
            manager.mainHandler?.post(ResultCallbackTask(result, 8))
        } else {
            // 重复调用回调
        }
    }

    companion object {
        @JvmStatic fun replySuccess(result: MethodChannel.Result) = result.success(0)

        @JvmStatic fun replyError(result: MethodChannel.Result) = result.success(-1)
    }
}
