/*
 * Reports that the encoder finished one utterance successfully, carrying the utterance id and how
 * many bytes were encoded.
 */
package com.pelvolin.bluetoothmanager.plugin

data class JieliCallEncoderUtteranceCompleted(
    override val sessionId: String,
    override val generation: Long,
    override val source: Int,
    val utteranceId: String,
    val encodedBytes: Int,
) : JieliCallNativeEvent {
    override val stage: String = "encoder"
    override val phase: String = "completed"
    override val outcome: String = "success"
}
