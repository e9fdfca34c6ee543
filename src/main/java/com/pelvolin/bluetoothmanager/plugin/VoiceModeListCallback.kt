/*
 * Receives the device's voice-mode list event and turns each mode into a map of its mode and its
 * left and right maximum and current values. It then answers the pending Flutter call once with
 * that list, on the manager's main handler.
 */
package com.pelvolin.bluetoothmanager.plugin

import android.bluetooth.BluetoothDevice
import com.jieli.bluetooth.bean.base.VoiceMode
import com.jieli.bluetooth.impl.rcsp.RCSPController
import com.jieli.bluetooth.interfaces.rcsp.callback.BTRcspEventCallback
import io.flutter.plugin.common.MethodChannel
import java.util.concurrent.atomic.AtomicBoolean

internal class VoiceModeListCallback(
    private val resultCalled: AtomicBoolean,
    private val controller: RCSPController,
    private val manager: BluetoothManager,
    private val result: MethodChannel.Result,
) : BTRcspEventCallback() {
    /**
     * A null list is sent as an empty list, never as null.
     */
    override fun onVoiceModeList(device: BluetoothDevice?, voiceModes: MutableList<VoiceMode>?) {
        // Only the first holder of the shared flag replies. This callback removes itself before it
        // builds the list, so no later list event reaches it.
        if (resultCalled.compareAndSet(false, true)) {
            // 移除事件回调
            controller.removeBTRcspEventCallback(this)

            // 创建结果列表
            val resultList = voiceModes?.map { voiceMode ->
                mapOf(
                    "mode" to voiceMode.mode,
                    "leftMax" to voiceMode.leftMax,
                    "leftCurVal" to voiceMode.leftCurVal,
                    "rightMax" to voiceMode.rightMax,
                    "rightCurVal" to voiceMode.rightCurVal
                )
            } ?: emptyList()

            // 将结果传回Flutter
            manager.mainHandler?.post(ObjectPairTask(4, result, resultList))
        }
    }

    companion object {
        @JvmStatic
    fun replyWithList(result: MethodChannel.Result, list: List<Map<String, Int>>) {
            result.success(list)
        }
    }
}
