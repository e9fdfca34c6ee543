/*
 * Native event reporting that decoder input closed successfully for one source of a session
 * generation.
 */
package com.pelvolin.bluetoothmanager.plugin

data class JieliCallDecoderInputClosed(
    override val sessionId: String,
    override val generation: Long,
    override val source: Int,
) : JieliCallNativeEvent {
    /**
     * Declared in the body, these fixed values are left out of the data class's equals, hashCode
     * and toString.
     */
    override val stage: String = "decoder"
    override val phase: String = "completed"
    override val outcome: String = "success"
}
