/*
 * Turns raw calling and not-calling samples into a stable call state. A change is accepted only
 * after it has lasted startStableMs (entering a call) or endStableMs (leaving one), counted from
 * the first sample that differed. onSample and onClock both promote a pending change.
 */
package com.pelvolin.bluetoothmanager.plugin

internal class JieliCallStateDebouncer(private val startStableMs: Long, private val endStableMs: Long) {
    var stableCalling = false
        private set
    private var pendingCalling: Boolean? = null
    private var pendingAtMs = 0L

    fun onSample(isCalling: Boolean, timestampMs: Long): JieliCallDecision {
        // If the sample falls back to the stable value while a change is pending, the change is
        // cancelled as jitter.
        if (pendingCalling != null && pendingCalling != isCalling && isCalling == stableCalling) {
            pendingCalling = null
            return JieliCallDecision.JitterIgnored
        }
        if (isCalling == stableCalling) {
            pendingCalling = null
            return JieliCallDecision.NoChange
        }
        if (pendingCalling != isCalling) {
            pendingCalling = isCalling
            pendingAtMs = timestampMs
            return JieliCallDecision.Suspected
        }
        return onClock(timestampMs)
    }

    fun onClock(timestampMs: Long): JieliCallDecision {
        val candidate = pendingCalling ?: return JieliCallDecision.NoChange
        val requiredStableMs = if (candidate) startStableMs else endStableMs
        // With startStableMs 500 and true pending since 1000, a clock at 1400 gives NoChange and
        // one at 1500 gives Interrupted.
        if (timestampMs - pendingAtMs < requiredStableMs) return JieliCallDecision.NoChange
        stableCalling = candidate
        pendingCalling = null
        return if (candidate) JieliCallDecision.Interrupted else JieliCallDecision.Ended
    }

    fun cancelPendingAsJitter(): JieliCallDecision {
        pendingCalling = null
        return JieliCallDecision.JitterIgnored
    }
}
