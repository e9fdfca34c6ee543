/*
 * Lists five call decisions, from NoChange and Suspected through JitterIgnored to Interrupted and
 * Ended.
 */
package com.pelvolin.bluetoothmanager.plugin

internal enum class JieliCallDecision {
    NoChange,
    Suspected,
    JitterIgnored,
    Interrupted,
    Ended,
}
