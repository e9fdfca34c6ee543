/*
 * Builds a codec session port from an event sink and a handoff callback for encoded bytes that
 * returns an Int.
 */
package com.pelvolin.bluetoothmanager.plugin

internal fun interface JieliCallCodecSessionFactory {
    fun create(
        emit: (JieliCallNativeEvent) -> Unit,
        handoffEncoded: (source: Int, sessionId: String, bytes: ByteArray) -> Int,
    ): JieliCallCodecSessionPort
}
