/*
 * Holds the identity and status fields shared by every call event type.
 */
package com.pelvolin.bluetoothmanager.plugin

sealed interface JieliCallNativeEvent {
    val sessionId: String
    val generation: Long
    val source: Int?
    val stage: String
    val phase: String
    val outcome: String
}
