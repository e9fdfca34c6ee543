/*
 * Describes a failed, completed stage of a call session, with an error code and message; source
 * may be null.
 */
package com.pelvolin.bluetoothmanager.plugin

data class JieliCallNativeError(
    override val sessionId: String,
    override val generation: Long,
    override val source: Int?,
    override val stage: String,
    val code: String,
    val message: String,
) : JieliCallNativeEvent {
    override val phase: String = "completed"
    override val outcome: String = "failure"
}
