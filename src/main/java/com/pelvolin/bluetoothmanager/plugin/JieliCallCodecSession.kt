/*
 * Coordinates the uplink and downlink codec directions of one call under a single active identity
 * made of a session id and a generation. start claims the identity under the gate, then starts the
 * uplink decoder before the downlink one, and undoes both the uplink start and the claim if either
 * fails. Every later call first checks the identity, then either routes by source to one direction
 * or calls both. flush clears the identity and raises the minimum generation, and release marks
 * the session released before tearing down both directions.
 */
package com.pelvolin.bluetoothmanager.plugin

internal class JieliCallCodecSession(
    codecFactory: JlaV2CodecFactory = defaultCodecFactory,
    workerFactory: JieliCallCodecWorkerFactory = defaultWorkerFactory,
    clock: JieliCallMonotonicClock = defaultClock,
    private val emit: (JieliCallNativeEvent) -> Unit,
    handoffEncoded: (source: Int, sessionId: String, bytes: ByteArray) -> Int,
    log: (String) -> Unit = {},
) : JieliCallCodecSessionPort {
// Guards activeSessionId, activeGeneration, minimumGeneration and released; calls into the
// directions run outside it.
private val gate = Any()
// Empty means no identity is active, which cannot clash with a real one because start rejects
// blank session ids.
private var activeSessionId = ""
private var activeGeneration = -1L
// Lowest generation start accepts; only flush raises it, so it never decreases.
private var minimumGeneration = 0L
private var released = false
// The same lock object is handed to both directions.
private val decoderStartGate = Any()
// Each direction gets its own decoder worker and encoder-start worker, so building a session
// creates four workers.
private val upDirection = JieliCallCodecDirection(
    source = JieliCallCodecSource.UP_LINK,
    codecFactory = codecFactory,
    worker = workerFactory.create("JieliCallCodec-UP"),
    encoderStartWorker = workerFactory.create("JieliCallCodec-UP-EncoderStart"),
    decoderStartGate = decoderStartGate,
    clock = clock,
    emit = emit,
    handoffEncoded = handoffEncoded,
    log = log,
)
private val downDirection = JieliCallCodecDirection(
    source = JieliCallCodecSource.DOWN_LINK,
    codecFactory = codecFactory,
    worker = workerFactory.create("JieliCallCodec-DOWN"),
    encoderStartWorker = workerFactory.create("JieliCallCodec-DOWN-EncoderStart"),
    decoderStartGate = decoderStartGate,
    clock = clock,
    emit = emit,
    handoffEncoded = handoffEncoded,
    log = log,
)

    override fun start(sessionId: String, generation: Long): Int {
        synchronized(gate) {
            if (released) return JieliCallCodecResult.INVALID_STATE
            // After flush("s", 5) the minimum is 6, so start("s", 5) returns INVALID_PAYLOAD while
            // start("s", 6) can go on.
            if (sessionId.isBlank() || generation < minimumGeneration) {
                return JieliCallCodecResult.INVALID_PAYLOAD
            }
            // A new identity is rejected until the active one has been flushed.
            if (activeSessionId.isNotEmpty()) return JieliCallCodecResult.INVALID_STATE
            // The identity is claimed before the lock is released, so a concurrent start gets
            // INVALID_STATE while the decoders start.
            activeSessionId = sessionId
            activeGeneration = generation
        }
        val upStatus = upDirection.startDecoder(sessionId, generation)
        if (upStatus != JieliCallCodecResult.ACCEPTED) {
            // The lock was released before the decoder start, so the claim is dropped only if it
            // is still the one this call made.
            clearIdentityAfterFailedStart(sessionId, generation)
            return upStatus
        }
        val downStatus = downDirection.startDecoder(sessionId, generation)
        if (downStatus != JieliCallCodecResult.ACCEPTED) {
            // The uplink decoder has already started, so it is flushed before the claim is
            // dropped.
            upDirection.flush(sessionId, generation)
            clearIdentityAfterFailedStart(sessionId, generation)
            return downStatus
        }
        return JieliCallCodecResult.ACCEPTED
    }

    override fun writeEncodedInput(
        sessionId: String,
        generation: Long,
        source: Int,
        bytes: ByteArray,
    ): Int {
        if (!matches(sessionId, generation)) return JieliCallCodecResult.STALE_IDENTITY
        // Sources other than 3 and 4 emit a routing error event and return UNKNOWN_SOURCE.
        val direction = directionFor(sessionId, generation, source)
            ?: return JieliCallCodecResult.UNKNOWN_SOURCE
        return direction.writeEncodedInput(sessionId, generation, bytes)
    }

    override fun writeTtsPcm(
        sessionId: String,
        generation: Long,
        source: Int,
        utteranceId: String,
        sequence: Int,
        isFinal: Boolean,
        bytes: ByteArray,
    ): Int {
        if (!matches(sessionId, generation)) return JieliCallCodecResult.STALE_IDENTITY
        val direction = directionFor(sessionId, generation, source)
            ?: return JieliCallCodecResult.UNKNOWN_SOURCE
        return direction.writeTtsPcm(sessionId, generation, utteranceId, sequence, isFinal, bytes)
    }

    override fun finishUtterance(
        sessionId: String,
        generation: Long,
        source: Int,
        utteranceId: String,
    ): Int {
        if (!matches(sessionId, generation)) return JieliCallCodecResult.STALE_IDENTITY
        val direction = directionFor(sessionId, generation, source)
            ?: return JieliCallCodecResult.UNKNOWN_SOURCE
        return direction.finishUtterance(sessionId, generation, utteranceId)
    }

    override fun closeDecoderInput(sessionId: String, generation: Long): Int {
        if (!matches(sessionId, generation)) return JieliCallCodecResult.STALE_IDENTITY
        // Both directions are always closed, even when the uplink fails; if the uplink returns -5
        // and the downlink 0, the result is -5.
        val up = upDirection.closeDecoderInput(sessionId, generation)
        val down = downDirection.closeDecoderInput(sessionId, generation)
        return firstFailure(up, down)
    }

    override fun drain(sessionId: String, generation: Long): Int {
        if (!matches(sessionId, generation)) return JieliCallCodecResult.STALE_IDENTITY
        // Like closeDecoderInput, both directions drain and the uplink's failure takes precedence.
        val up = upDirection.drain(sessionId, generation)
        val down = downDirection.drain(sessionId, generation)
        return firstFailure(up, down)
    }

    override fun flush(sessionId: String, generation: Long): Int {
        synchronized(gate) {
            if (!matchesLocked(sessionId, generation)) return JieliCallCodecResult.STALE_IDENTITY
            // The identity is cleared under the gate before the directions flush, so new writes
            // for it get STALE_IDENTITY at once.
            activeSessionId = ""
            activeGeneration = -1L
            // Once flushed, this generation and older ones can no longer start.
            minimumGeneration = maxOf(minimumGeneration, generation + 1L)
        }
        val up = upDirection.flush(sessionId, generation)
        val down = downDirection.flush(sessionId, generation)
        return firstFailure(up, down)
    }

    override fun release() {
        synchronized(gate) {
            // A second release returns here without touching the directions again.
            if (released) return
            // Drop the active identity before worker teardown so racing callers see the released state.
            released = true
            activeSessionId = ""
            activeGeneration = -1L
        }
        upDirection.release()
        downDirection.release()
    }

    // Returns false once released, whatever identity is passed.
    private fun matches(sessionId: String, generation: Long): Boolean {
        return synchronized(gate) {
            !released && matchesLocked(sessionId, generation)
        }
    }

    // Caller must hold gate.
    private fun matchesLocked(sessionId: String, generation: Long): Boolean {
        return activeSessionId == sessionId && activeGeneration == generation
    }

    private fun clearIdentityAfterFailedStart(sessionId: String, generation: Long) {
        synchronized(gate) {
            // If the identity was cleared by flush or release and a newer one has since been
            // claimed, that newer one is left alone.
            if (matchesLocked(sessionId, generation)) {
                activeSessionId = ""
                activeGeneration = -1L
            }
        }
    }

    private fun directionFor(
        sessionId: String,
        generation: Long,
        source: Int,
    ): JieliCallCodecDirection? {
        // Source 3 maps to the uplink and 4 to the downlink.
        return when (source) {
            JieliCallCodecSource.UP_LINK -> upDirection
            JieliCallCodecSource.DOWN_LINK -> downDirection
            else -> {
                // Unknown sources are reported and never mapped to a direction.
                emit(
                    JieliCallNativeError(
                        sessionId = sessionId,
                        generation = generation,
                        source = source,
                        stage = "routing",
                        code = "unknownSource",
                        message = "Only Jieli call sources 3 and 4 are supported; received source=$source.",
                    ),
                )
                null
            }
        }
    }

    // Both directions have already run; the first failure is reported.
    private fun firstFailure(first: Int, second: Int): Int {
        return when {
            // The uplink result is always passed first, so its failure wins when both fail.
            first != JieliCallCodecResult.ACCEPTED -> first
            second != JieliCallCodecResult.ACCEPTED -> second
            else -> JieliCallCodecResult.ACCEPTED
        }
    }

    private companion object {
        val defaultCodecFactory = JlaV2CodecFactory { AndroidJlaV2StreamCodec() }
        /**
         * Each worker name is passed to a JieliCallHandlerThreadCodecWorker.
         */
        val defaultWorkerFactory = JieliCallCodecWorkerFactory { name ->
            JieliCallHandlerThreadCodecWorker(name)
        }
        val defaultClock = JieliCallMonotonicClock {
            // Converts System.nanoTime to monotonic microseconds, for example 2_500_000 ns becomes
            // 2_500.
            System.nanoTime() / 1_000L
        }
    }
}
