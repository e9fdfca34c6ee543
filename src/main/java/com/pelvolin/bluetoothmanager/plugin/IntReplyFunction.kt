/*
 * A function object that posts each Int it is given as the Flutter result, on the manager's main
 * handler.
 */
package com.pelvolin.bluetoothmanager.plugin

import io.flutter.plugin.common.MethodChannel

internal class IntReplyFunction(
    private val manager: BluetoothManager,
    private val result: MethodChannel.Result
) : (Int) -> Unit {
    override fun invoke(value: Int) {
        manager.mainHandler?.post(ResultIntTask(result, value, 3))
    }

    companion object {
        @JvmStatic fun replyInt(result: MethodChannel.Result, value: Int) = result.success(value)
    }
}
