/*
 * Returns the outcome of a custom RCSP command to Flutter as a map holding a status and the raw
 * response bytes. Both a response and an error code are posted to the manager's main handler and
 * answered there.
 */
package com.pelvolin.bluetoothmanager.plugin

import android.bluetooth.BluetoothDevice
import com.jieli.bluetooth.bean.base.BaseError
import com.jieli.bluetooth.bean.base.CommandBase
import com.jieli.bluetooth.bean.parameter.CustomParam
import com.jieli.bluetooth.interfaces.bluetooth.RcspCommandCallback
import io.flutter.plugin.common.MethodChannel

internal class CommandDataCallback(
    private val manager: BluetoothManager,
    private val result: MethodChannel.Result,
    private val payload: ByteArray,
) : RcspCommandCallback {
    override fun onCommandResponse(device: BluetoothDevice?, cmd: CommandBase<*, *>) {
        // If the param is not a CustomParam or its data is null, an empty byte array is sent, so
        // responseData is never null.
        val responseData = (cmd.param as? CustomParam)?.data ?: byteArrayOf()
        manager.mainHandler?.post {
            replyCommandResponse(result, cmd, responseData)
        }
    }

    override fun onErrCode(device: BluetoothDevice?, error: BaseError?) {
        manager.mainHandler?.post(ResultCallbackTask(result, 15))
    }

    companion object {
        internal fun replyCommandResponse(
            result: MethodChannel.Result,
            base: CommandBase<*, *>,
            bs: ByteArray
        ) {
            result.success(
                mapOf(
                    "status" to base.status,
                    "responseData" to bs
                )
            )
        }

        @JvmStatic
        fun replyErrorMap(result: MethodChannel.Result) {
            // An error code carries no command status, so status 1 with empty bytes is sent to mark
            // the failure.
            result.success(
                mapOf(
                    "status" to 1,
                    "responseData" to byteArrayOf(),
                )
            )
        }
    }
}
