/*
 * Streaming encode and decode sessions driven by start, write and stop calls, with output, stop
 * and error code and message delivered through the callbacks given to start; release ends the
 * codec.
 */
package com.pelvolin.bluetoothmanager.plugin

internal interface JlaV2StreamCodec {
    fun startEncode(
        onStarted: () -> Unit,
        onData: (ByteArray) -> Unit,
        onStopped: () -> Unit,
        onError: (Int, String) -> Unit,
    )

    fun writeEncode(bytes: ByteArray): Boolean

    fun stopEncode(): Boolean

    fun startDecode(
        onData: (ByteArray) -> Unit,
        onStopped: () -> Unit,
        onError: (Int, String) -> Unit,
    )

    fun writeDecode(bytes: ByteArray): Boolean

    fun stopDecode(): Boolean

    fun release()
}
