/*
 * Gates one native Jieli translation session at a time with an owning session id plus a generation
 * number, so that late callbacks, writes and codec events from an earlier session are ignored.
 * enter clears all state, exits the native layer first if it is busy, then enterNative claims
 * ownership, starts a call codec session for the call profile, and calls native.enter with a
 * callback bound to that owner and generation. Writes are allowed only once that callback reports
 * a non-idle mode and the native layer is ready, working and non-idle. Call TTS PCM, drain, flush
 * and decoder close go through the codec session. Encoded output is handed to native and counted
 * by the SDK drain tracker. All results leave as maps through the three emit callbacks.
 */
package com.pelvolin.bluetoothmanager.plugin

import android.os.SystemClock

/**
 * Keeps Android Jieli's translation session authority and generation fence.
 */
internal class JieliTranslationCoordinator(
    private val native: AndroidTranslationNative,
    private val emitEvent: (Map<String, Any?>) -> Unit,
    writeScheduler: JieliTranslationWriteScheduler = JieliTranslationImmediateWriteScheduler,
    private val emitCallPcmFrame: (Map<String, Any?>) -> Unit = { _ -> },
    private val emitCallCodecEvent: (Map<String, Any?>) -> Unit = { _ -> },
    private val log: (String) -> Unit = { _ -> },
    private val callCodecSessionFactory: JieliCallCodecSessionFactory =
        JieliCallCodecSessionFactory { onEvent, onEncoded ->
            JieliCallCodecSession(
                clock = JieliCallMonotonicClock { SystemClock.elapsedRealtimeNanos() / NANOS_PER_MICROSECOND },
                emit = onEvent,
                handoffEncoded = onEncoded,
                log = log
            )
        }
) : JieliCallMethodTarget {
    // The owning session. It is claimed in enterNative and cleared on idle, on enter failure, by
    // exit's idle callback, by enter and by dispose. Volatile makes each write visible to callback
    // threads, but sessionId and generation are read separately, so each check compares them one
    // at a time.
    @Volatile
    private var sessionId: String? = null
    // Set to the owner only when the native callback reports a non-zero mode. Until then
    // canWriteSession rejects every write, even though sessionId is already claimed.
    @Volatile
    private var activeSessionId: String? = null
    // -1 means no owner. resetCallCodecSession skips the flush while it is negative.
    @Volatile
    private var generation = -1L
    // Non-null only between a successful call-profile enter and the next flush or reset. Codec
    // events that arrive while it is null are dropped.
    @Volatile
    private var callCodecSession: JieliCallCodecSessionPort? = null
    // Drain bookkeeping: the flag and the set of drained sources are read and written only under
    // callDrainGate.
    private var callDrainRequested = false
    private val callDrainGate = Any()
    private val drainedSources = mutableSetOf<Int>()
    // The queue is reset at every ownership change (enter, enterNative, exit, native idle, enter
    // failure, dispose). It receives canWriteSession as its gate and emitError as its failure
    // sink.
    private val audioWriteQueue = JieliTranslationAudioWriteQueue(
        native = native,
        scheduler = writeScheduler,
        canWriteSession = { value -> canWriteSession(value) },
        emitError = ::emitError
    )
    // Tracker events pass through emitSdkDrainEvent, which drops any that no longer match the
    // current owner and generation.
    private val callSdkDrainTracker = JieliCallSdkDrainTracker(
        scheduler = writeScheduler,
        emit = { event -> emitSdkDrainEvent(event) }
    )

    init {
        // Encoded input from native flows into the codec session from here until dispose
        // unregisters the listener.
        native.setCallEncodedInputListener(::onCallEncodedInput)
    }

    // Captures owner and generation at enter time, so each native callback is judged against the
    // session that installed it rather than whichever session is current.
    private fun callback(owner: String, expectedGeneration: Long): AndroidTranslationCallback =
        object : AndroidTranslationCallback {
            override fun onModeChange(mode: Int, audioType: Int) {
                val eventType = if (mode == 0) "modeIdle" else "modeActive"
                // Only the still-current owner is torn down; the check compares the id and the
                // generation. A stale callback still emits its event, tagged with its captured
                // identity.
                val current = sessionId == owner && generation == expectedGeneration
                if (mode == 0 && current) {
                    resetCallCodecSession("nativeIdle")
                    audioWriteQueue.reset()
                    sessionId = null
                    generation = -1L
                    activeSessionId = null
                } else if (mode != 0 && current) {
                    activeSessionId = owner
                }
                emitEvent(
                    mapOf(
                        "type" to eventType,
                        "sessionId" to owner,
                        "generation" to expectedGeneration,
                        "mode" to mode,
                        "audioType" to audioType
                    )
                )
                logIdentity(eventType, owner, expectedGeneration, "mode=$mode audioType=$audioType")
            }

            // The codec is reset only if both id and generation still match. The error is emitted
            // regardless, and it carries the coordinator's current generation, not
            // expectedGeneration.
            override fun onError(code: Int, message: String) {
                if (sessionId == owner && generation == expectedGeneration) {
                    resetCallCodecSession("nativeError")
                }
                emitError(owner, "nativeFailure", message)
            }
        }

    fun currentSessionId(): String? = sessionId

    // Reports native state directly; it reflects nothing of the coordinator's own ownership
    // fields.
    fun snapshot(): Map<String, Any?> = mapOf(
        "ready" to native.isReady(),
        "working" to native.isWorking(),
        "mode" to native.currentMode()
    )

    // Returns -1 when native is not ready. On the direct path it returns enterNative's result.
    // When native is busy it returns native.exit's result; enterNative then runs later from
    // onIdle, its result is dropped, and failures surface only as events.
    fun enter(
        sessionId: String,
        mode: Int,
        audioType: Int,
        strategy: Int,
        generation: Long = 0,
    ): Int {
        audioWriteQueue.reset()
        activeSessionId = null
        // This must run before sessionId and generation are cleared. resetCallCodecSession
        // snapshots both to flush the old codec; clearing them first would detach that codec
        // without flushing it.
        resetCallCodecSession("enterReset")
        this.sessionId = null
        this.generation = -1L
        // State is already cleared, so the error event carries generation -1.
        if (!native.isReady()) {
            emitError(
                sessionId,
                "connectionNotReady",
                "Android Jieli translation native is not ready."
            )
            return -1
        }
        emitEvent(
            mapOf(
                "type" to "modeChanging",
                "sessionId" to sessionId,
                "generation" to generation,
                "mode" to mode,
                "audioType" to audioType
            )
        )
        logIdentity(
            "enterRequested",
            sessionId,
            generation,
            "mode=$mode audioType=$audioType"
        )
        // A busy or non-idle native layer is exited first, so the new session never enters over a
        // running one.
        return if (native.isWorking() || native.currentMode() != 0) {
            native.exit(object : AndroidExitCallback {
                override fun onIdle() {
                    // A native enter rejection here is reported through emitError. A codec start
                    // rejection only resets state.
                    enterNative(
                        sessionId,
                        generation,
                        mode,
                        audioType,
                        strategy
                    )
                }

                override fun onError(code: Int, message: String) {
                    emitError(sessionId, "nativeFailure", message)
                }
            }).let {
                if (it == 0) 0 else it
            }
        } else {
            enterNative(sessionId, generation, mode, audioType, strategy)
        }
    }

    // Returns -2 when a different session owns the coordinator; with no owner, any id is accepted.
    // sessionId stays set until native reports idle, but clearing activeSessionId blocks writes at
    // once.
    fun exit(sessionId: String): Int {
        val owner = this.sessionId
        if (owner != null && owner != sessionId) {
            logIdentity(
                "exitRejected",
                sessionId,
                generation,
                "owner=$owner"
            )
            return -2
        }
        // Captured before the idle callback sets generation to -1, so both emitted events carry
        // the exiting session's generation.
        val exitGeneration = generation
        // Runs while sessionId and generation are still set, so the codec is flushed under its own
        // identity.
        resetCallCodecSession("exit")
        audioWriteQueue.reset()
        activeSessionId = null
        emitEvent(
            mapOf(
                "type" to "modeChanging",
                "sessionId" to sessionId,
                "generation" to exitGeneration,
                "mode" to 0
            )
        )
        logIdentity("exitRequested", sessionId, exitGeneration)
        return native.exit(object : AndroidExitCallback {
            override fun onIdle() {
                // Ownership is cleared only if no newer enter has claimed it between the exit
                // request and idle.
                if (this@JieliTranslationCoordinator.sessionId == sessionId) {
                    this@JieliTranslationCoordinator.sessionId = null
                    generation = -1L
                }
                if (activeSessionId == sessionId) {
                    activeSessionId = null
                }
                emitEvent(
                    mapOf(
                        "type" to "modeIdle",
                        "sessionId" to sessionId,
                        "generation" to exitGeneration
                    )
                )
            }

            override fun onError(code: Int, message: String) {
                emitError(sessionId, "nativeFailure", message)
            }
        })
    }

    fun write(
        sessionId: String,
        audio: ByteArray,
        audioType: Int,
        source: Int?
    ): Int {
        // The queue checks canWriteSession again at write time; this early check gives -1 without
        // enqueueing.
        if (!canWriteSession(sessionId)) {
            return -1
        }
        return audioWriteQueue.enqueue(sessionId, audio, audioType, source)
    }

    override fun writeCallTtsPcm(
        sessionId: String,
        generation: Long,
        source: Int,
        utteranceId: String,
        sequence: Int,
        isFinal: Boolean,
        pcm: ByteArray,
    ): Int {
        // -2 covers a wrong id, a stale generation, an inactive session or native state, and a
        // missing codec session.
        val session = currentWritableCallSession(sessionId, generation)
            ?: return -2
        // The copy detaches the codec from the caller's buffer, so the caller may reuse it after
        // return.
        val result = session.writeTtsPcm(
            sessionId = sessionId,
            generation = generation,
            source = source,
            utteranceId = utteranceId,
            sequence = sequence,
            isFinal = isFinal,
            bytes = pcm.copyOf(),
        )
        logIdentity(
            "ttsPcmAccepted",
            sessionId,
            generation,
            "source=$source utteranceId=$utteranceId sequence=$sequence " +
                "isFinal=$isFinal bytes=${pcm.size} result=$result"
        )
        return result
    }

    override fun finishCallTtsUtterance(
        sessionId: String,
        generation: Long,
        source: Int,
        utteranceId: String,
    ): Int {
        val session = currentWritableCallSession(sessionId, generation)
            ?: return -2
        val result = session.finishUtterance(
            sessionId = sessionId,
            generation = generation,
            source = source,
            utteranceId = utteranceId,
        )
        logIdentity(
            "ttsUtteranceFinishRequested",
            sessionId,
            generation,
            "source=$source utteranceId=$utteranceId result=$result",
        )
        return result
    }

    override fun drainCallAudio(
        sessionId: String,
        generation: Long,
    ): Int {
        val session = currentWritableCallSession(sessionId, generation)
            ?: return -2
        // The flag is armed and old sources are cleared before session.drain, so direction-drained
        // events from this drain are counted.
        synchronized(callDrainGate) {
            callDrainRequested = true
            drainedSources.clear()
        }
        val result = session.drain(sessionId, generation)
        // On rejection the flag is disarmed, so later direction events cannot schedule an SDK
        // drain.
        if (result != 0) {
            synchronized(callDrainGate) {
                callDrainRequested = false
            }
        }
        logIdentity(
            "encoderDrainRequested",
            sessionId,
            generation,
            "result=$result",
        )
        return result
    }

    override fun flushCallAudio(
        sessionId: String,
        generation: Long,
    ): Int {
        if (!canWriteCallSession(sessionId, generation)) {
            return -2
        }
        // Returns -3 when the profile never created a codec session or it was already flushed.
        val session = callCodecSession ?: return -3
        // Detached before flushing, so codec events raised during the flush are dropped. Ownership
        // is kept, but later call writes return -2 because no codec session remains.
        callCodecSession = null
        callSdkDrainTracker.reset()
        synchronized(callDrainGate) {
            callDrainRequested = false
            drainedSources.clear()
        }
        val result = session.flush(sessionId, generation)
        session.release()
        logIdentity(
            "codecFlushed",
            sessionId,
            generation,
            "result=$result",
        )
        return result
    }

    override fun closeCallDecoderInput(
        sessionId: String,
        generation: Long,
    ): Int {
        // Same gate as the other call operations: -2 unless id, generation and native state all
        // match and a codec session exists.
        val session = currentWritableCallSession(sessionId, generation)
            ?: return -2
        val result = session.closeDecoderInput(sessionId, generation)
        logIdentity(
            "decoderCloseRequested",
            sessionId,
            generation,
            "result=$result",
        )
        return result
    }

    fun dispose() {
        // Reset runs before the identity is cleared so the codec can still flush; the listener is
        // removed last.
        resetCallCodecSession("dispose")
        audioWriteQueue.reset()
        activeSessionId = null
        sessionId = null
        generation = -1L
        native.setCallEncodedInputListener(null)
        log("callCodec event=disposed")
    }

    private fun enterNative(
        requestedSessionId: String,
        requestedGeneration: Long,
        mode: Int,
        audioType: Int,
        strategy: Int,
    ): Int {
        // Ownership is claimed before native.enter, so the callback's owner check matches. Writes
        // still wait for onModeChange to set activeSessionId.
        audioWriteQueue.reset()
        activeSessionId = null
        sessionId = requestedSessionId
        generation = requestedGeneration
        // For example, mode 3 with audioType 4 starts a codec; mode 3 with audioType 1 enters
        // native without one.
        if (isCallJlaProfile(mode, audioType)) {
            val session = callCodecSessionFactory.create(
                emit = ::onCallCodecEvent,
                handoffEncoded = ::handoffEncodedUtterance,
            )
            callCodecSession = session
            val codecResult = session.start(requestedSessionId, requestedGeneration)
            // A codec rejection returns its code without ever calling native.enter.
            if (codecResult != 0) {
                resetAfterEnterFailure(
                    requestedSessionId,
                    requestedGeneration,
                    "codecStartRejected:$codecResult",
                )
                return codecResult
            }
            callSdkDrainTracker.start(requestedSessionId, requestedGeneration)
            logIdentity("codecStarted", requestedSessionId, requestedGeneration)
        }
        val result = native.enter(mode, audioType, strategy, callback(requestedSessionId, requestedGeneration))
        // A rejected enter drops ownership, but only if it is still this request's.
        if (result != 0) {
            resetAfterEnterFailure(
                requestedSessionId,
                requestedGeneration,
                "nativeEnterRejected:$result",
            )
            emitError(
                requestedSessionId,
                "nativeFailure",
                "Android Jieli translation enter was rejected: $result"
            )
        }
        return result
    }

    private fun currentWritableCallSession(
        requestedSessionId: String,
        requestedGeneration: Long,
    ): JieliCallCodecSessionPort? {
        // Returns null on a failed gate or when no codec session exists; callers map both to -2.
        if (!canWriteCallSession(requestedSessionId, requestedGeneration)) {
            return null
        }
        return callCodecSession
    }

    private fun canWriteCallSession(
        requestedSessionId: String,
        requestedGeneration: Long,
    ): Boolean =
        requestedGeneration == generation && canWriteSession(requestedSessionId)

    // Requires every condition at call time, so native returning to mode 0 blocks writes even
    // before the idle callback arrives.
    private fun canWriteSession(requestedSessionId: String): Boolean =
        requestedSessionId == sessionId &&
            requestedSessionId == activeSessionId &&
            native.isReady() &&
            native.isWorking() &&
            native.currentMode() != 0

    // The identity comes from the coordinator, not from native. Returns -2 with no owner and -3
    // with no codec. It does not check activeSessionId.
    private fun onCallEncodedInput(source: Int, encoded: ByteArray): Int {
        val owner = sessionId ?: return -2
        val requestedGeneration = generation
        val session = callCodecSession ?: return -3
        val copied = encoded.copyOf()
        val result = session.writeEncodedInput(owner, requestedGeneration, source, copied)
        logIdentity(
            "encodedInputAccepted",
            owner,
            requestedGeneration,
            "source=$source bytes=${encoded.size} result=$result"
        )
        return result
    }

    private fun handoffEncodedUtterance(
        source: Int,
        utteranceId: String,
        encoded: ByteArray,
    ): Int {
        // Returns -2 with no owner or once the codec is detached. Only a handoff result of 0
        // counts bytes toward the SDK drain.
        val owner = sessionId ?: return -2
        val requestedGeneration = generation
        if (callCodecSession == null) {
            return -2
        }
        val result = native.handoffCallTts(source, encoded.copyOf())
        if (result == 0) {
            callSdkDrainTracker.acceptEncodedBytes(encoded.size)
        }
        logIdentity(
            "encodedHandoff",
            owner,
            requestedGeneration,
            "source=$source utteranceId=$utteranceId bytes=${encoded.size} result=$result",
        )
        return result
    }

    private fun onCallCodecEvent(event: JieliCallNativeEvent) {
        // Drops any event whose identity differs from the current one, or that arrives after a
        // flush or reset detached the codec.
        if (event.sessionId != sessionId || event.generation != generation ||
            callCodecSession == null
        ) {
            logIdentity(
                "codecEventDropped",
                event.sessionId,
                event.generation,
                "stage=${event.stage} phase=${event.phase} outcome=${event.outcome}"
            )
            return
        }
        // PCM frames go to their own sink through the more specific toFlutterEvent, and they never
        // take part in drain counting.
        if (event is JieliCallPcmFrameEvent) {
            emitCallPcmFrame(event.toFlutterEvent())
            return
        }
        emitCallCodecEvent(event.toFlutterEvent())
        // Drain counting happens after the codec event has been emitted.
        if (event is JieliCallEncoderDirectionDrained) {
            onDirectionDrained(event)
        }
    }

    // The SDK drain is scheduled once both call directions (sources 3 and 4) have drained.
    private fun onDirectionDrained(event: JieliCallEncoderDirectionDrained) {
        // The return inside synchronized exits the whole method when no drain is armed. If source
        // 3 drains first, the set is {3} and nothing happens; when source 4 drains, the set is
        // {3,4}, the flag is disarmed and scheduling proceeds. A repeated event then finds the
        // flag off and returns.
        val shouldScheduleSdkDrain = synchronized(callDrainGate) {
            if (!callDrainRequested) {
                return
            }
            drainedSources += event.source
            if (!drainedSources.containsAll(setOf(3, 4))) {
                false
            } else {
                callDrainRequested = false
                true
            }
        }
        if (!shouldScheduleSdkDrain) {
            return
        }
        // Input is marked final before the drain is requested. A non-zero scheduling result is
        // reported as a nativeError codec event with stage sdkWrite.
        callSdkDrainTracker.markInputFinal()
        val result = callSdkDrainTracker.requestDrain()
        if (result != 0) {
            emitCallCodecEvent(
                JieliCallNativeError(
                    sessionId = event.sessionId,
                    generation = event.generation,
                    source = null,
                    stage = "sdkWrite",
                    code = "sdkDrainScheduleRejected",
                    message = "Android Jieli SDK drain timer could not be scheduled."
                ).toFlutterEvent()
            )
        }
        logIdentity(
            "sdkDrainScheduled",
            event.sessionId,
            event.generation,
            "result=$result"
        )
    }

    private fun emitSdkDrainEvent(event: Map<String, Any?>) {
        // The generation is compared as a Long, so both Int and Long payloads match. A missing or
        // non-numeric generation becomes null and the event is dropped.
        if (event["sessionId"] != sessionId ||
            (event["generation"] as? Number)?.toLong() != generation
        ) {
            log("callCodec event=sdkDrainDropped payload=$event")
            return
        }
        emitCallCodecEvent(event)
        logIdentity(
            "sdkWriteDrained",
            sessionId.orEmpty(),
            generation,
            "basis=${event["completionBasis"]}"
        )
    }

    private fun resetAfterEnterFailure(
        requestedSessionId: String,
        requestedGeneration: Long,
        reason: String,
    ) {
        // The codec is reset first so it flushes under the failed request's identity. Ownership is
        // cleared only if a newer enter has not replaced it.
        resetCallCodecSession(reason)
        if (sessionId == requestedSessionId && generation == requestedGeneration) {
            sessionId = null
            generation = -1L
        }
        activeSessionId = null
        audioWriteQueue.reset()
    }

    private fun resetCallCodecSession(reason: String) {
        // The identity is snapshotted before the session is detached. Flush and release happen
        // only if a session exists, an owner is set and the generation is at least 0.
        val oldSession = callCodecSession
        val oldSessionId = sessionId
        val oldGeneration = generation
        callCodecSession = null
        callSdkDrainTracker.reset()
        synchronized(callDrainGate) {
            callDrainRequested = false
            drainedSources.clear()
        }
        if (oldSession != null && oldSessionId != null &&
            oldGeneration >= 0L
        ) {
            val result = oldSession.flush(oldSessionId, oldGeneration)
            oldSession.release()
            logIdentity(
                "codecReset",
                oldSessionId,
                oldGeneration,
                "reason=$reason result=$result"
            )
        }
    }

    // Only this mode and audio type pair creates a call codec session.
    private fun isCallJlaProfile(mode: Int, audioType: Int): Boolean =
        mode == 3 && audioType == 4

    private fun emitError(requestedSessionId: String, code: String, message: String) {
        emitEvent(
            mapOf(
                "type" to "error",
                "sessionId" to requestedSessionId,
                "generation" to generation,
                "code" to code,
                "message" to message
            )
        )
        logIdentity(
            "translationError",
            requestedSessionId,
            generation,
            "code=$code message=$message"
        )
    }

    private fun JieliCallNativeEvent.toFlutterEvent(): Map<String, Any?> {
        // The when is exhaustive over the event types. Utterance completions add utteranceId and
        // encodedBytes, native errors add code and message, and source is included only when
        // non-null.
        val type = when (this) {
            is JieliCallDecoderInputClosed -> "decoderInputClosed"
            is JieliCallEncoderUtteranceCompleted -> "encoderUtteranceCompleted"
            is JieliCallEncoderDirectionDrained -> "encoderDirectionDrained"
            is JieliCallNativeError, is JieliCallPcmFrameEvent -> "nativeError"
        }
        return buildMap {
            put("type", type)
            put("sessionId", sessionId)
            put("generation", generation)
            put("stage", stage)
            put("phase", phase)
            put("outcome", outcome)
            source?.let { put("source", it) }
            when (val completedEvent = this@toFlutterEvent) {
                is JieliCallEncoderUtteranceCompleted -> {
                    put("utteranceId", completedEvent.utteranceId)
                    put("encodedBytes", completedEvent.encodedBytes)
                }
                is JieliCallNativeError -> {
                    put("code", completedEvent.code)
                    put("message", completedEvent.message)
                }
                else -> Unit
            }
        }
    }

    // Frames are described as 16 kHz mono 16-bit little-endian PCM. The bytes are copied so the
    // receiver gets its own array.
    private fun JieliCallPcmFrameEvent.toFlutterEvent(): Map<String, Any?> = mapOf(
        "sessionId" to sessionId,
        "generation" to generation,
        "source" to source,
        "sequence" to sequence,
        "capturedAtUs" to capturedAtUs,
        "sampleOffset" to sampleOffset,
        "sampleRate" to 16000,
        "channelCount" to 1,
        "bytesPerSample" to 2,
        "littleEndian" to true,
        "bytes" to bytes.copyOf()
    )

    // Produces one line of the form "callCodec event=E sessionId=S generation=G", with detail
    // appended after a space unless it is blank.
    private fun logIdentity(
        event: String,
        requestedSessionId: String,
        requestedGeneration: Long,
        detail: String = "",
    ) {
        log(
            buildString {
                append("callCodec event=")
                append(event)
                append(" sessionId=")
                append(requestedSessionId)
                append(" generation=")
                append(requestedGeneration)
                detail.takeIf(String::isNotBlank)?.let {
                    append(' ')
                    append(it)
                }
            },
        )
    }

    private companion object {
        /**
         * Converts elapsedRealtimeNanos into the codec clock's microseconds; for example,
         * 5,000,000 ns becomes 5,000 µs.
         */
        const val NANOS_PER_MICROSECOND = 1000L
    }
}
