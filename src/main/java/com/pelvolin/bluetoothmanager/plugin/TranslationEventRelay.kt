/*
 * Receives translation callbacks from the Bluetooth SDK and passes them to the manager and the
 * Android callback, dropping every event while the manager's translation runtime is detached.
 */
package com.pelvolin.bluetoothmanager.plugin

import android.bluetooth.BluetoothDevice
import com.jieli.bluetooth.bean.translation.AudioData
import com.jieli.bluetooth.bean.translation.TranslationMode
import com.jieli.bluetooth.interfaces.rcsp.translation.TranslationCallback
import com.jieli.bluetooth.utils.JL_Log

internal class TranslationEventRelay(
    private val manager: BluetoothManager,
    private val callback: AndroidTranslationCallback,
) : TranslationCallback {

    override fun onError(
        device: BluetoothDevice?,
        code: Int,
        message: String?,
    ) {
        if (!this.manager.translationRuntimeAttached) return
        // The manager is told right away, but the callback runs later on the worker, with a null
        // message replaced by an empty string.
        this.manager.sendTranslateError(device, code, message)
        this.manager.dispatchOnWorker {
            this.callback.onError(code, message ?: "")
        }
    }

    override fun onModeChange(device: BluetoothDevice?, mode: TranslationMode) {
        if (!this.manager.translationRuntimeAttached) return
        JL_Log.d(this.manager.tag, "onModeChange by coordinator", "device : $device, $mode")
        // Mode 0 turns off audio draining and clears its tracking before the new mode is reported.
        if (mode.mode == 0) {
            this.manager.translateAudioDrainEnabled = false
            this.manager.resetTranslateAudioDrainTracking()
        }
        this.manager.sendTranslateMode(device, mode)
        this.manager.dispatchOnWorker(ObjectPairInvoker(3, this.callback, mode) as () -> Unit)
    }

    override fun onReceiveAudioData(
        device: BluetoothDevice,
        audioData: AudioData?,
    ) {
        if (!this.manager.translationRuntimeAttached) return
        // Only the device is kept, and decoded translation data later sent by the manager goes out
        // with it.
        this.manager.bluetoothdevide = device
    }

    companion object {
        @JvmStatic
        fun invokeOnModeChange(callback: AndroidTranslationCallback, mode: TranslationMode): Any =
            callback.onModeChange(mode.mode, mode.audioType)
    }
}
