/*
 * Carries one PCM frame accepted by the decoder, with its sequence number, capture timestamp and
 * sample offset.
 */
package com.pelvolin.bluetoothmanager.plugin

data class JieliCallPcmFrameEvent(
    override val sessionId: String,
    override val generation: Long,
    override val source: Int,
    val sequence: Long,
    val capturedAtUs: Long,
    val sampleOffset: Long,
    val bytes: ByteArray,
) : JieliCallNativeEvent {
    override val stage: String = "decoder"
    override val phase: String = "accepted"
    override val outcome: String = "success"
}
