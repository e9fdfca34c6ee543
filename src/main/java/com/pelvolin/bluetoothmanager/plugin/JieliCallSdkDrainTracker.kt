/*
 * Tracks how many encoded bytes one call session has written. Once input is marked final, it
 * schedules a delayed check that emits an estimated sdkWriteDrained event, but only if nothing
 * changed in the meantime. start, acceptEncodedBytes, reset and requestDrain each bump a shared
 * write revision under one lock, so any of them drops a check that was scheduled earlier.
 * requestDrain schedules nothing until start and then markInputFinal have been called.
 */
package com.pelvolin.bluetoothmanager.plugin

internal class JieliCallSdkDrainTracker(
    private val scheduler: JieliTranslationWriteScheduler,
    private val emit: (Map<String, Any>) -> Unit,
    private val tailGuardMs: Long = DEFAULT_TAIL_GUARD_MS,
) {
    init {
        require(tailGuardMs >= 0L) { "tailGuardMs must not be negative" }
    }

    private val gate = Any()
    private var sessionId = ""
    /**
     * -1 while no session is active, since start only accepts values from 0.
     */
    private var generation = -1L
    private var encodedBytes = 0L
    /**
     * Each scheduled check records the value it set here and compares it again when it runs.
     */
    private var writeRevision = 0L
    private var inputFinal = false

    fun start(sessionId: String, generation: Long) {
        require(sessionId.isNotBlank()) { "sessionId must not be blank" }
        require(generation >= 0L) { "generation must not be negative" }
        synchronized(gate) {
            this.sessionId = sessionId
            this.generation = generation
            encodedBytes = 0L
            writeRevision++
            inputFinal = false
        }
    }

    fun acceptEncodedBytes(count: Int) {
        require(count >= 0) { "encoded byte count must not be negative" }
        synchronized(gate) {
            // Bytes that arrive before start or after reset are ignored.
            if (sessionId.isEmpty()) return
            encodedBytes += count.toLong()
            // New bytes make any pending drain check stale and reopen the input, so markInputFinal
            // must be called again before a drain can succeed.
            writeRevision++
            inputFinal = false
        }
    }

    fun markInputFinal() {
        synchronized(gate) {
            if (sessionId.isNotEmpty()) inputFinal = true
        }
    }

    // Returns 0 when the drain check was scheduled, -3 without an active session whose input
    // is final, and -5 when the scheduler refused or failed.
    fun requestDrain(): Int {
        val snapshot = synchronized(gate) {
            if (sessionId.isEmpty() || !inputFinal) {
                return -3
            }
            // Pre-incrementing makes this snapshot the only current one, so if drain is requested
            // twice in quick succession, only the second check can emit.
            DrainSnapshot(sessionId, generation, ++writeRevision, encodedBytes, tailGuardMs)
        }
        // An exception from the scheduler is reported with the same -5 as a refusal.
        return try {
            val posted = scheduler.postDelayed(snapshot.delayMs, ObjectPairInvoker(1, this, snapshot) as () -> Unit)
            if (posted) {
                0
            } else {
                -5
            }
        } catch (e: RuntimeException) {
            -5
        }
    }

    fun reset() {
        synchronized(gate) {
            sessionId = ""
            generation = -1L
            encodedBytes = 0L
            writeRevision++
            inputFinal = false
        }
    }

    private fun completeIfCurrent(snapshot: DrainSnapshot) {
        val current = synchronized(gate) {
            inputFinal &&
                sessionId == snapshot.sessionId &&
                generation == snapshot.generation &&
                writeRevision == snapshot.revision
        }
        // Any write, reset, restart or newer drain request since scheduling leaves this check
        // stale, so it emits nothing.
        if (!current) return
        // The event is emitted outside the lock.
        emit(
            mapOf(
                "type" to "sdkWriteDrained",
                "sessionId" to snapshot.sessionId,
                "generation" to snapshot.generation,
                "encodedBytes" to snapshot.encodedBytes,
                "completionBasis" to "estimated",
                "stage" to "sdkWrite",
                "phase" to "drained",
                "outcome" to "success",
            ),
        )
    }

    data class DrainSnapshot(
        val sessionId: String,
        val generation: Long,
        val revision: Long,
        val encodedBytes: Long,
        val delayMs: Long,
    )

    companion object {
        private const val DEFAULT_TAIL_GUARD_MS = 250L

        @JvmStatic
        fun onDrainDelayElapsed(tracker: JieliCallSdkDrainTracker, snapshot: DrainSnapshot): Any = tracker.completeIfCurrent(snapshot)
    }
}
