/*
 * Native event reporting that the encoder side of one source finished draining for a session
 * generation.
 */
package com.pelvolin.bluetoothmanager.plugin

data class JieliCallEncoderDirectionDrained(
    override val sessionId: String,
    override val generation: Long,
    override val source: Int,
) : JieliCallNativeEvent {
    /**
     * Declared in the body, these fixed values are left out of the data class's equals, hashCode
     * and toString.
     */
    override val stage: String = "encoder"
    override val phase: String = "drained"
    override val outcome: String = "success"
}
