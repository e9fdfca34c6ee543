/*
 * Contract for a call codec session, with every call except release taking a session id and
 * generation and returning an integer status. JieliCallCodecSession implements it, returning a
 * negative JieliCallCodecResult code when a call's identity is not the active one and checking the
 * source before routing.
 */
package com.pelvolin.bluetoothmanager.plugin

internal interface JieliCallCodecSessionPort {
    fun start(sessionId: String, generation: Long): Int

    fun writeEncodedInput(sessionId: String, generation: Long, source: Int, bytes: ByteArray): Int

    fun writeTtsPcm(
        sessionId: String,
        generation: Long,
        source: Int,
        utteranceId: String,
        sequence: Int,
        isFinal: Boolean,
        bytes: ByteArray,
    ): Int

    fun finishUtterance(sessionId: String, generation: Long, source: Int, utteranceId: String): Int

    fun closeDecoderInput(sessionId: String, generation: Long): Int

    fun drain(sessionId: String, generation: Long): Int

    fun flush(sessionId: String, generation: Long): Int

    fun release()
}
