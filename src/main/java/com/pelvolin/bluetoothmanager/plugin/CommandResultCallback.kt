/*
 * Answers a Flutter call from the response to an RCSP command: 0 when the command status is 0, and
 * -1 otherwise.
 */
package com.pelvolin.bluetoothmanager.plugin

import android.bluetooth.BluetoothDevice
import com.jieli.bluetooth.bean.base.BaseError
import com.jieli.bluetooth.bean.base.CommandBase
import com.jieli.bluetooth.interfaces.bluetooth.RcspCommandCallback
import io.flutter.plugin.common.MethodChannel

internal class CommandResultCallback(
    private val manager: BluetoothManager,
    private val result: MethodChannel.Result,
) : RcspCommandCallback {

    override fun onCommandResponse(device: BluetoothDevice?, cmd: CommandBase<*, *>) {
        // 检查响应状态
        if (cmd.status == 0) {
            manager.mainHandler?.post(ResultCallbackTask(result, 13))
        } else {
            manager.mainHandler?.post(ResultCallbackTask(result, 12))
        }
    }

    /**
     * An error code gets the same -1 as a non-zero status, so Flutter cannot tell the two cases
     * apart.
     */
    override fun onErrCode(device: BluetoothDevice?, error: BaseError?) {
        manager.mainHandler?.post(ResultCallbackTask(result, 14))
    }

    companion object {
        @JvmStatic fun replySuccess(result: MethodChannel.Result) = result.success(0)

        @JvmStatic fun replyFailure(result: MethodChannel.Result) = result.success(-1)

        @JvmStatic fun replyErrCode(result: MethodChannel.Result) = result.success(-1)
    }
}
