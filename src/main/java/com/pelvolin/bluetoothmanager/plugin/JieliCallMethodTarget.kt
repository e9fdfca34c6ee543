/*
 * Declares the call audio operations that JieliCallMethodDispatcher forwards checked arguments to.
 * Each returns an Int that the dispatcher passes unchanged to its completion callback.
 */
package com.pelvolin.bluetoothmanager.plugin

internal interface JieliCallMethodTarget {
    fun writeCallTtsPcm(
        sessionId: String,
        generation: Long,
        source: Int,
        utteranceId: String,
        sequence: Int,
        isFinal: Boolean,
        pcm: ByteArray,
    ): Int

    fun finishCallTtsUtterance(
        sessionId: String,
        generation: Long,
        source: Int,
        utteranceId: String,
    ): Int

    fun closeCallDecoderInput(sessionId: String, generation: Long): Int

    fun drainCallAudio(sessionId: String, generation: Long): Int

    fun flushCallAudio(sessionId: String, generation: Long): Int
}
