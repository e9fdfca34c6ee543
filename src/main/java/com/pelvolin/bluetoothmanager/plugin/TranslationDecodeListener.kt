/*
 * Receives decoder output from the translation implementation and posts it to the manager's
 * handler before acting on it, so the manager is only touched on that handler's thread.
 */
package com.pelvolin.bluetoothmanager.plugin

import com.pelvolin.bluetooth.manager.AITranslationImpl

class TranslationDecodeListener(private val manager: BluetoothManager) : AITranslationImpl.OnDecodeStreamCallbackListener {

    override fun onDecodeComplete(
        code: Int,
        dataSource: Int?,
    ) {
        this.manager.handler.post(
            { invokeDecodeComplete(this.manager, code, dataSource) })
    }

    override fun onDecodedDataReceived(
        data: ByteArray,
        dataSource: Int?,
    ) {
        this.manager.handler.post(
            { invokeDecodedDataReceived(this.manager, data, dataSource) })
    }

    companion object {
        internal fun invokeDecodedDataReceived(
            instance: BluetoothManager, data: ByteArray, dataSource: Int?,
        ) {
            // Decoded data is sent with the device last stored by onReceiveAudioData, which is
            // null if no audio callback has arrived yet.
            instance.sendTranslateData(instance.bluetoothdevide, data, dataSource)
        }

        @JvmStatic
        fun invokeDecodeComplete(
            instance: BluetoothManager, code: Int, dataSource: Int?
        ) {
        }
    }

}
