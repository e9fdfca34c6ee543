/*
 * Waits for the device's current voice-mode event, answers the pending Flutter call with that mode
 * as a map, then removes itself from the controller.
 */
package com.pelvolin.bluetoothmanager.plugin

import android.bluetooth.BluetoothDevice
import com.jieli.bluetooth.bean.base.VoiceMode
import com.jieli.bluetooth.impl.rcsp.RCSPController
import com.jieli.bluetooth.interfaces.rcsp.callback.BTRcspEventCallback
import io.flutter.plugin.common.MethodChannel

internal class VoiceModeEventCallback(
    private val manager: BluetoothManager,
    private val controller: RCSPController,
    private val result: MethodChannel.Result,
) : BTRcspEventCallback() {
    override fun onCurrentVoiceMode(device: BluetoothDevice?, voiceMode: VoiceMode) {
        // 返回当前声控模式
        val voiceModeInfo = mapOf(
            "mode" to voiceMode.mode,
            "leftMax" to voiceMode.leftMax,
            "leftCurVal" to voiceMode.leftCurVal,
            "rightMax" to voiceMode.rightMax,
            "rightCurVal" to voiceMode.rightCurVal
        )
        manager.mainHandler?.post(ObjectPairTask(3, result, voiceModeInfo))
        // Removing itself right after the reply stops a later voice-mode event from answering the
        // same result again, since no flag guards this reply.
        controller.removeBTRcspEventCallback(this) // 移除事件回调
    }

    companion object {
        @JvmStatic fun replyWithMap(result: MethodChannel.Result, map: Map<String, Int>) = result.success(map)
    }
}
