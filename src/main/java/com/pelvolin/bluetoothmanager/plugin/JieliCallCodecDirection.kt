/*
 * Runs one direction of a call codec: it decodes incoming JLA_V2 packets into PCM frame events and
 * encodes caller-supplied utterance PCM into one JLA_V2 byte array handed to handoffEncoded.
 * Public methods validate session, generation and ordering under gate, take the current revision
 * as a token and post the real work to worker. Each posted task checks isCurrent first, so
 * startDecoder, flush or release drops work from older sessions by bumping revision. Codec
 * callbacks copy their data and post back to worker, and the encoder start call runs on
 * encoderStartWorker. Per-utterance EncoderState flags track which of start-returned, stop-issued
 * and stop-callback have happened.
 */
package com.pelvolin.bluetoothmanager.plugin

import java.io.ByteArrayOutputStream
import java.util.ArrayDeque
import kotlin.jvm.internal.Ref

/**
 * Callers must pass a source accepted by JieliCallCodecSource.isCallSource. decoderStartGate
 * serializes decoder creation and start with any other holder of the same lock object, and
 * defaults to a private one. Public methods return 0 on success, -6 for invalid arguments, -2 when
 * the session or generation is not the active one, -3 when the call breaks ordering or state, and
 * -5 when a worker refuses a task.
 */
internal class JieliCallCodecDirection(
    private val source: Int,
    private val codecFactory: JlaV2CodecFactory,
    internal val worker: JieliCallCodecWorker,
    private val encoderStartWorker: JieliCallCodecWorker,
    private val decoderStartGate: Any = Any(),
    private val clock: JieliCallMonotonicClock = object : JieliCallMonotonicClock {
        /**
         * Converts System.nanoTime to microseconds, which gives a monotonic base for durations and
         * PCM timestamps rather than wall-clock time.
         */
        override fun nowUs(): Long = System.nanoTime() / 1000L
    },
    private val emit: (JieliCallNativeEvent) -> Unit,
    private val handoffEncoded: (source: Int, utteranceId: String, bytes: ByteArray) -> Int,
    private val log: (String) -> Unit = {},
) {
    // Fails construction with IllegalArgumentException, so an instance never exists for an
    // unrecognised source.
    init {
        require(JieliCallCodecSource.isCallSource(source)) { "Unknown eSCO call source: $source" }
    }

    // Holds one running decoder and its counters. token is the revision it was started under, and
    // callbacks compare their state against decoderState by identity so callbacks from a replaced
    // decoder are ignored. The mutable counters feed the progress and silence logs, and -1 means
    // the event has not happened yet.
    data class DecoderState(
        val token: Long,
        val sessionId: String,
        val generation: Long,
        val codec: JlaV2StreamCodec,
        val codecId: Int,
        val createdAtUs: Long,
        var startedAtUs: Long = -1,
        var inputPackets: Long = 0,
        var inputBytes: Long = 0,
        var inputPacketsAtLastCallback: Long = 0,
        var firstInputAtUs: Long = -1,
        var lastInputAtUs: Long = -1,
        var decodedCallbacks: Long = 0,
        var decodedBytes: Long = 0,
        var lastDecodedCallbackAtUs: Long = -1,
        var pcmFrames: Long = 0,
        var pcmBytes: Long = 0,
        var lastProgressLogAtUs: Long = -1,
        var lastOutputProgressLogAtUs: Long = -1,
        var silentWarningActive: Boolean = false,
        var lastSilentWarningAtUs: Long = -1,
    )
    // Immutable snapshot, kept under gate, of the utterance being fed through writeTtsPcm.
    // pcmBytes already includes final padding. nextSequence is the only sequence the next call may
    // use, and finishing is set by finishUtterance.
    data class EncoderIngress(
        val utteranceId: String,
        val nextSequence: Int,
        val finalSeen: Boolean,
        val finishing: Boolean,
        val pcmBytes: Int,
    )

    // Per-utterance encoder state shared by worker tasks, the encoderStartWorker task and the
    // codec's started callback. Every mutable flag and counter is read or written under this
    // state's own gate. pendingPcm buffers PCM that arrives before the codec reports started.
    // terminal stops all further use, and released guarantees the codec is released at most once.
    data class EncoderState(
        val token: Long,
        val sessionId: String,
        val generation: Long,
        val utteranceId: String,
        val codec: JlaV2StreamCodec,
        val output: ByteArrayOutputStream = ByteArrayOutputStream(),
        val gate: Any = Any(),
        val pendingPcm: ArrayDeque<ByteArray> = ArrayDeque(),
        var started: Boolean = false,
        var stopRequested: Boolean = false,
        var stopIssued: Boolean = false,
        var stopCallbackReceived: Boolean = false,
        var startReturned: Boolean = false,
        var abortStopIssued: Boolean = false,
        var terminal: Boolean = false,
        var failureEmitted: Boolean = false,
        var released: Boolean = false,
        var inputPcmBytes: Int = 0,
        var inputFinal: Boolean = false,
        var finalPaddingBytes: Int = 0,
        var expectedEncodedFrames: Int = 0,
        var encodedOutputBytes: Int = 0,
    )
    // Guards the session fields, revision, ingress, drain flags, encoderStartTasks, workersClosed
    // and releaseRequested. It does not guard decoderState or encoderState, which are changed from
    // worker tasks.
    private val gate = Any()
    // Collects decoded PCM and hands back batches through offer, pollBatch and flush. clear
    // discards it whenever codec state is released.
    private val pcmBatcher = JlaPcmDurationBatcher()
    private var activeSessionId: String = ""
    private var activeGeneration: Long = -1
    // Bumped by startDecoder, flush, release and invalidateIfCurrent. Any task holding an older
    // value fails isCurrent and returns without effect.
    private var revision: Long = 0
    private var pcmSequence: Long = 0
    // Counts PCM frame events and their sample position for the current decoder. Both are reset on
    // decoder start and on every codec release.
    private var sampleOffset: Long = 0
    // Set by closeDecoderInput so later writes and a second close are refused with -3 until the
    // next session starts.
    private var decoderClosing: Boolean = false
    private var decoderState: DecoderState? = null
    // Volatile because releaseEncoderCodec, which may clear it, can run on encoderStartWorker as
    // well as on worker. The codec cached here is reused by later utterances until a release path
    // clears it.
    @Volatile
    private var encoderCodec: JlaV2StreamCodec? = null
    private var encoderState: EncoderState? = null
    // Counts start tasks posted to encoderStartWorker that have not finished. Workers are closed
    // only once this is zero after release.
    private var encoderStartTasks: Int = 0
    private var ingress: EncoderIngress? = null
    // drainRequested records that a drain event is wanted, and drainEmitted keeps that event to
    // one per request.
    private var drainRequested: Boolean = false
    private var drainEmitted: Boolean = false
    private var workersClosed: Boolean = false
    private var releaseRequested: Boolean = false

    // Begins a new session. Bumping revision supersedes every queued task and callback of the
    // previous session before the decoder is created on worker.
    fun startDecoder(sessionId: String, generation: Long): Int {
        // Rejects a blank session id or a negative generation with -6 before any state changes.
        if (sessionId.isBlank() || generation < 0) return JieliCallCodecResult.INVALID_PAYLOAD
        val token = synchronized(gate) {
            revision++
            activeSessionId = sessionId
            activeGeneration = generation
            // Clears any half-fed utterance and resets the close and drain flags, so the new
            // session starts with no input in progress.
            ingress = null
            decoderClosing = false
            drainRequested = false
            drainEmitted = false
            revision
        }
        if (!worker.post(CodecQueryInvoker(this, token, sessionId, generation, 2) as () -> Unit)) {
            // Rolls back only when no later call has advanced revision in the meantime. The
            // session is then cleared, so later calls return -2.
            invalidateIfCurrent(token)
            return JieliCallCodecResult.WORKER_REJECTED
        }
        return 0
    }

    // Queues one encoded packet for the decoder. The packet is accepted only while the session
    // matches and input has not been closed.
    fun writeEncodedInput(sessionId: String, generation: Long, bytes: ByteArray): Int {
        val token = synchronized(gate) {
            if (!matchesLocked(sessionId, generation)) return JieliCallCodecResult.STALE_IDENTITY
            if (decoderClosing) return JieliCallCodecResult.INVALID_STATE
            revision
        }
        // Copied here because the worker reads the array later, so later changes to the caller's
        // array cannot reach the task.
        val copied = bytes.copyOf()
        if (!worker.post(CodecStateInvoker(this, token, sessionId, generation, copied, 2) as () -> Unit)) return JieliCallCodecResult.WORKER_REJECTED
        return 0
    }

    // Marks input closed under gate, then asks the worker to stop the decoder. The
    // DecoderInputClosed event follows when the stop completes.
    fun closeDecoderInput(sessionId: String, generation: Long): Int {
        val token = synchronized(gate) {
            if (!matchesLocked(sessionId, generation)) return JieliCallCodecResult.STALE_IDENTITY
            if (decoderClosing) return JieliCallCodecResult.INVALID_STATE
            decoderClosing = true
            revision
        }
        if (!worker.post(CodecQueryInvoker(this, token, sessionId, generation, 1) as () -> Unit)) {
            // Reopens input after a refused post only if the revision is unchanged, so a newer
            // session's flag is left alone.
            synchronized(gate) {
                if (revision == token) decoderClosing = false
            }
            return JieliCallCodecResult.WORKER_REJECTED
        }
        return 0
    }

    // Accepts one chunk of 16-bit-aligned utterance PCM. Chunks must arrive as sequence 0, 1, 2
    // and so on for one utterance id, and nothing may follow the final chunk. The ingress
    // bookkeeping is updated under gate before the chunk is posted.
    fun writeTtsPcm(
        sessionId: String,
        generation: Long,
        utteranceId: String,
        sequence: Int,
        isFinal: Boolean,
        bytes: ByteArray,
    ): Int {
        // An odd byte count is rejected with -6, because the size must be a multiple of two.
        if (utteranceId.isBlank() || sequence < 0 || bytes.size % 2 != 0) return JieliCallCodecResult.INVALID_PAYLOAD
        val token: Long
        val paddingBytes: Int
        val copied: ByteArray
        val previous: EncoderIngress?
        synchronized(gate) {
            if (!matchesLocked(sessionId, generation)) return JieliCallCodecResult.STALE_IDENTITY
            // previous is kept so the ingress update can be undone if the worker refuses the task.
            previous = ingress
            val newTotal = (previous?.pcmBytes ?: 0) + bytes.size
            val frameSize = PCM_FRAME_BYTES
            // Pad the final chunk up to a whole PCM frame.
            paddingBytes = if (isFinal) (frameSize - (newTotal % frameSize)) % frameSize else 0
            // copyOf with a larger size fills the extra bytes with zeros, so the padding is
            // silence appended to this chunk.
            copied = if (paddingBytes == 0) bytes.copyOf() else bytes.copyOf(bytes.size + paddingBytes)
            if (previous == null) {
                // A new utterance can only begin at sequence 0. The stored nextSequence then
                // becomes 1.
                if (sequence != 0) return JieliCallCodecResult.INVALID_STATE
                ingress = EncoderIngress(utteranceId, 1, isFinal, false, newTotal + paddingBytes)
            } else {
                // Refused with -3 if another utterance is in progress, the current one is
                // finishing or already got its final chunk, or a sequence number is skipped or
                // repeated.
                if (
                    previous.utteranceId != utteranceId ||
                    previous.finishing ||
                    previous.finalSeen ||
                    previous.nextSequence != sequence
                ) {
                    return JieliCallCodecResult.INVALID_STATE
                }
                ingress = previous.copy(
                    nextSequence = sequence + 1,
                    finalSeen = isFinal,
                    pcmBytes = newTotal + paddingBytes,
                )
            }
            // New audio makes any earlier drain event out of date, so drain can fire again once
            // this audio is encoded.
            drainEmitted = false
            token = revision
        }
        if (!worker.post { writeTtsOnWorker(token, sessionId, generation, utteranceId, isFinal, paddingBytes, copied) }) {
            synchronized(gate) {
                // Restores the earlier ingress only while both the revision and the utterance are
                // unchanged.
                if (revision == token && ingress?.utteranceId == utteranceId) ingress = previous
            }
            return JieliCallCodecResult.WORKER_REJECTED
        }
        return 0
    }

    // Allowed only after the final chunk has been accepted and only once per utterance. It marks
    // ingress as finishing and posts the stop attempt.
    fun finishUtterance(sessionId: String, generation: Long, utteranceId: String): Int {
        val token = synchronized(gate) {
            if (!matchesLocked(sessionId, generation)) return JieliCallCodecResult.STALE_IDENTITY
            val value = ingress
            if (value == null || value.utteranceId != utteranceId || !value.finalSeen || value.finishing) return JieliCallCodecResult.INVALID_STATE
            ingress = value.copy(finishing = true)
            revision
        }
        if (!worker.post(CodecDirectionCall(this, token, sessionId, generation, utteranceId, 0) as () -> Unit)) {
            synchronized(gate) {
                val value = ingress
                if (revision == token && value != null && value.utteranceId == utteranceId) {
                    ingress = value.copy(finishing = false)
                }
            }
            return JieliCallCodecResult.WORKER_REJECTED
        }
        return 0
    }

    // Asks for a JieliCallEncoderDirectionDrained event. maybeEmitDrain sends it now if no
    // utterance is in flight, or later from finalizeEncoder.
    fun drain(sessionId: String, generation: Long): Int {
        val token = synchronized(gate) {
            if (!matchesLocked(sessionId, generation)) return JieliCallCodecResult.STALE_IDENTITY
            drainRequested = true
            drainEmitted = false
            revision
        }
        return if (worker.post(CodecQueryInvoker(this, token, sessionId, generation, 0) as () -> Unit)) 0 else JieliCallCodecResult.WORKER_REJECTED
    }

    // Ends the session without a new one. Clearing the session id and moving the generation past
    // the flushed one makes later calls with the old pair return -2. Posted tasks fail isCurrent
    // through the revision bump.
    fun flush(sessionId: String, generation: Long): Int {
        synchronized(gate) {
            if (!matchesLocked(sessionId, generation)) return JieliCallCodecResult.STALE_IDENTITY
            revision++
            activeSessionId = ""
            activeGeneration = generation + 1
            ingress = null
            decoderClosing = false
            drainRequested = false
            drainEmitted = false
        }
        // Codecs are released on the worker, where decoderState and encoderState are changed.
        return if (worker.post(CodecDirectionQuery(this, 0) as () -> Unit)) 0 else JieliCallCodecResult.WORKER_REJECTED
    }

    // Shuts down for good. releaseRequested makes later calls do nothing.
    fun release() {
        synchronized(gate) {
            if (releaseRequested) return
            releaseRequested = true
            revision++
            activeSessionId = ""
            ingress = null
            drainRequested = false
        }
        // Workers close right after the release only when no encoder start task is still running.
        // Otherwise onEncoderStartTaskFinished closes them. If the worker refuses the task, they
        // are closed at once.
        if (!worker.post(CodecDirectionQuery(this, 1) as () -> Unit)) closeWorkers()
    }

    // Worker side of startDecoder. It builds a DecoderState for this token and starts decoding
    // with callbacks that post every result back to worker.
    private fun startDecoderOnWorker(token: Long, sessionId: String, generation: Long) {
        // Runs before the currency check, so a superseded start still releases whatever decoder,
        // encoder and batch state exist.
        releaseCodecState("restart")
        if (!isCurrent(token, sessionId, generation)) return
        // The session is checked again inside the lock because another session may have started
        // while this task waited for decoderStartGate.
        synchronized(decoderStartGate) {
            if (!isCurrent(token, sessionId, generation)) return
            pcmSequence = 0
            sampleOffset = 0
            val createStartedAtUs = clock.nowUs()
            // A factory failure is reported as decoderInitFailed, and decoderState stays null.
            val codec = try {
                codecFactory.create()
            } catch (error: RuntimeException) {
                emitError(sessionId, generation, "decoder", "decoderInitFailed", error.message.orEmpty())
                return
            }
            val createdAtUs = clock.nowUs()
            val state = DecoderState(
                token = token,
                sessionId = sessionId,
                generation = generation,
                codec = codec,
                codecId = System.identityHashCode(codec),
                createdAtUs = createdAtUs,
            )
            // Published before startDecode is called, so callbacks that arrive during the start
            // already find the state current.
            decoderState = state
            logDecoder(
                "decoderCreated",
                state,
                "createDurationUs=${(createdAtUs - createStartedAtUs).coerceAtLeast(0)}",
            )
            val startStartedAtUs = clock.nowUs()
            try {
                codec.startDecode(
                    { pcm ->
                        val copied = pcm.copyOf()
                        val callbackAtUs = clock.nowUs()
                        val callbackThread = Thread.currentThread().name
                        worker.post {
                            handleDecodedPcm(token, sessionId, generation, state, copied, callbackAtUs, callbackThread)
                        }
                    },
                    // The stop-complete callback routes through completeDecoder with this state, so a
                    // callback from an older decoder is ignored.
                    CodecStateInvoker(this, token, sessionId, generation, state, 0) as () -> Unit,
                    { code, message ->
                        worker.post { handleDecoderError(token, sessionId, generation, state, code, message) }
                    },
                )
                val startedAtUs = clock.nowUs()
                state.startedAtUs = startedAtUs
                logDecoder(
                    "decoderStarted",
                    state,
                    "startDurationUs=${(startedAtUs - startStartedAtUs).coerceAtLeast(0)}",
                )
            } catch (error: RuntimeException) {
                // If the start throws, the codec created above is released here, and decoderState
                // is cleared so no later task uses it.
                decoderState = null
                codec.release()
                emitError(sessionId, generation, "decoder", "decoderStartFailed", error.message.orEmpty())
            }
        }
    }

    // Worker side of closeDecoderInput. A successful stopDecode is finished by the decoder's own
    // stop callback through completeDecoder.
    private fun closeDecoderInput(token: Long, sessionId: String, generation: Long) {
        if (!isCurrent(token, sessionId, generation)) return
        val active = decoderState
        // With no decoder there is nothing to stop. The error is still followed by
        // DecoderInputClosed, so the caller always sees input closed.
        if (active == null) {
            emitError(sessionId, generation, "decoder", "decoderMissing", "JLA_V2 decoder is not active.")
            completeDecoder(token, sessionId, generation, null)
            return
        }
        logDecoder("decoderStopRequested", active, "reason=closeInput")
        // A rejected stop completes the decoder here, but only if no callback has already replaced
        // or cleared it.
        if (!active.codec.stopDecode() && decoderState === active) {
            emitError(sessionId, generation, "decoder", "decoderStopRejected", "JLA_V2 decoder rejected stop.")
            completeDecoder(token, sessionId, generation, active)
        }
    }

    // Worker side of writeTtsPcm. The first chunk of an utterance creates the EncoderState and
    // posts the blocking start. Later chunks are queued until the codec has started, or written
    // straight to the codec after that.
    private fun writeTtsOnWorker(
        token: Long,
        sessionId: String,
        generation: Long,
        utteranceId: String,
        isFinal: Boolean,
        finalPaddingBytes: Int,
        bytes: ByteArray,
    ) {
        if (!isCurrent(token, sessionId, generation)) return
        val existing = encoderState
        if (existing == null) {
            // A codec cached from an earlier utterance is reused. A new one is created only when
            // none is cached.
            val codec = encoderCodec ?: try {
                codecFactory.create().also { encoderCodec = it }
            } catch (error: RuntimeException) {
                failEncoder(sessionId, generation, utteranceId, "encoderInitFailed", error.message.orEmpty(), null)
                return
            }
            val state = EncoderState(token, sessionId, generation, utteranceId, codec)
            encoderState = state
            // The first chunk always goes to pendingPcm, because the codec cannot accept writes
            // until the started callback has run.
            synchronized(state.gate) {
                if (bytes.isNotEmpty()) state.pendingPcm.addLast(bytes)
                state.inputPcmBytes += bytes.size
                state.inputFinal = isFinal
                state.finalPaddingBytes += finalPaddingBytes
                if (isFinal) {
                    // Example: 1280 padded bytes give 1280 / 640 = 2 expected frames.
                    // stopEncoderOnWorker then waits for 2 * 42 = 84 encoded bytes.
                    state.expectedEncodedFrames = state.inputPcmBytes / PCM_FRAME_BYTES
                }
            }
            // Counted before posting, so release cannot close the workers while this start task is
            // pending.
            synchronized(gate) { encoderStartTasks++ }
            val posted = encoderStartWorker.post(DirectionCallThunk(state, this, codec, token, sessionId, generation, utteranceId) as () -> Unit)
            // A refused start task never calls the codec. startReturned is set so failEncoder can
            // release the codec straight away.
            if (!posted) {
                synchronized(state.gate) { state.startReturned = true }
                failEncoder(sessionId, generation, utteranceId, "encoderStartWorkerRejected", "JLA_V2 encoder start worker rejected the task.", state)
                onEncoderStartTaskFinished()
            }
            if (isFinal) logEncoderInputFinal(sessionId, generation, state)
            return
        }
        // A second utterance, or the same id from an older revision, cannot share the encoder
        // while one is in flight.
        if (existing.utteranceId != utteranceId || existing.token != token) {
            emitError(sessionId, generation, "encoder", "encoderBusy", "Another utterance owns this direction encoder.")
            return
        }
        // Under state.gate, the started check and the direct write cannot interleave with
        // handleEncoderStarted flushing pendingPcm, so PCM reaches the codec in arrival order.
        val accepted = synchronized(existing.gate) {
            when {
                existing.terminal -> false
                bytes.isEmpty() -> {
                    existing.inputFinal = isFinal
                    existing.finalPaddingBytes += finalPaddingBytes
                    if (isFinal) {
                        existing.expectedEncodedFrames = existing.inputPcmBytes / PCM_FRAME_BYTES
                    }
                    true
                }
                // Before the started callback, chunks are queued and counted. They are written
                // when handleEncoderStarted runs.
                !existing.started -> {
                    existing.pendingPcm.addLast(bytes)
                    existing.inputPcmBytes += bytes.size
                    existing.inputFinal = isFinal
                    existing.finalPaddingBytes += finalPaddingBytes
                    if (isFinal) {
                        existing.expectedEncodedFrames = existing.inputPcmBytes / PCM_FRAME_BYTES
                    }
                    true
                }
                else -> {
                    // The input counters grow only when the codec accepts the write. A refusal
                    // fails the utterance.
                    val ok = existing.codec.writeEncode(bytes)
                    if (ok) {
                        existing.inputPcmBytes += bytes.size
                        existing.inputFinal = isFinal
                        existing.finalPaddingBytes += finalPaddingBytes
                        if (isFinal) {
                            existing.expectedEncodedFrames = existing.inputPcmBytes / PCM_FRAME_BYTES
                        }
                    }
                    ok
                }
            }
        }
        if (!accepted) {
            failEncoder(sessionId, generation, utteranceId, "encoderWriteRejected", "JLA_V2 encoder rejected PCM.", existing)
            return
        }
        if (isFinal) logEncoderInputFinal(sessionId, generation, existing)
    }

    // Called on whatever thread the codec uses for its started callback. It writes queued PCM
    // under state.gate, then posts any failure or a stop that was deferred. started is set on
    // every path.
    private fun handleEncoderStarted(
        token: Long,
        sessionId: String,
        generation: Long,
        utteranceId: String,
        state: EncoderState,
    ) {
        var writeRejected = false
        var stopRequested = false
        // If the utterance is already terminal or stale, the codec has still started and must be
        // stopped. abort therefore posts a stop rather than writing.
        val abort = synchronized(state.gate) {
            if (state.terminal || !isCurrent(token, sessionId, generation)) {
                state.started = true
                true
            } else {
                state.started = true
                // Drains the queue in order. The first refused chunk makes the state terminal and
                // drops the rest.
                while (state.pendingPcm.isNotEmpty()) {
                    val accepted = state.codec.writeEncode(state.pendingPcm.removeFirst())
                    if (!accepted) {
                        state.terminal = true
                        state.pendingPcm.clear()
                        writeRejected = true
                        break
                    }
                }
                stopRequested = state.stopRequested
                false
            }
        }
        // The abort runs on worker. If worker is closed, only a log line records that the stop was
        // not issued.
        if (abort) {
            if (!worker.post(ObjectPairInvoker(0, this, state) as () -> Unit)) {
                log(
                    "callCodec event=encoderAbortStopRejected sessionId=$sessionId " +
                        "generation=$generation source=$source utteranceId=$utteranceId reason=workerClosed"
                )
            }
            return
        }
        if (writeRejected) {
            worker.post { failEncoder(sessionId, generation, utteranceId, "encoderWriteRejected", "JLA_V2 encoder rejected initial PCM.", state) }
            return
        }
        // finishUtterance ran before the codec started, so the stop it wanted is attempted now.
        if (stopRequested) {
            worker.post(CodecDirectionCall(this, token, sessionId, generation, utteranceId, 1) as () -> Unit)
        }
    }

    // Calls stopEncode only when the codec has started, the final chunk has been seen, and all
    // expected output has arrived. Otherwise it records stopRequested, so each later appendEncoded
    // retries this check.
    private fun stopEncoderOnWorker(token: Long, sessionId: String, generation: Long, utteranceId: String) {
        if (!isCurrent(token, sessionId, generation)) return
        val state = encoderState
        if (state == null || state.utteranceId != utteranceId) {
            failEncoder(sessionId, generation, utteranceId, "encoderMissing", "JLA_V2 encoder is not active.", state)
            return
        }
        val shouldStop = synchronized(state.gate) {
            // The return inside synchronized leaves the whole method. A terminal or
            // already-stopped encoder is left alone.
            if (state.terminal || state.stopIssued) return
            state.stopRequested = true
            // Stop only once every expected encoded frame has arrived.
            val ready = state.started &&
                state.inputFinal &&
                state.encodedOutputBytes >= state.expectedEncodedFrames * JLA_CALLBACK_FRAME_BYTES
            // stopIssued makes sure at most one stopEncode is sent per utterance.
            if (ready) state.stopIssued = true
            ready
        }
        // Not ready yet. Only a progress log is written, and appendEncoded will call back here as
        // output arrives.
        if (!shouldStop) {
            val snapshot = synchronized(state.gate) {
                "started=${state.started} inputFinal=${state.inputFinal} ${encodedOutputSnapshot(state)} " +
                    "inputBytes=${state.inputPcmBytes} paddingBytes=${state.finalPaddingBytes}"
            }
            log(
                "callCodec event=encoderAwaitingOutput sessionId=$sessionId generation=$generation " +
                    "source=$source utteranceId=$utteranceId $snapshot"
            )
            return
        }
        val snapshot = synchronized(state.gate) {
            "${encodedOutputSnapshot(state)} inputBytes=${state.inputPcmBytes} " +
                "paddingBytes=${state.finalPaddingBytes}"
        }
        log(
            "callCodec event=encoderInputDrained sessionId=$sessionId generation=$generation " +
                "source=$source utteranceId=$utteranceId $snapshot"
        )
        // A rejected stop fails the utterance only if the same state is still the active encoder.
        if (!state.codec.stopEncode() && encoderState === state) {
            failEncoder(sessionId, generation, utteranceId, "encoderStopRejected", "JLA_V2 encoder rejected stop.", state)
        }
    }

    // Collects each encoded chunk in order into output. After finishUtterance, every chunk re-runs
    // the stop check, because the last chunk may be the one that completes the expected byte
    // count.
    private fun appendEncoded(
        token: Long,
        sessionId: String,
        generation: Long,
        utteranceId: String,
        state: EncoderState,
        bytes: ByteArray,
    ) {
        // Chunks from an old utterance, a replaced encoder or a stale session are discarded.
        if (!isCurrent(token, sessionId, generation) || encoderState !== state || state.utteranceId != utteranceId) return
        state.output.write(bytes)
        val shouldStop = synchronized(state.gate) {
            state.encodedOutputBytes += bytes.size
            state.stopRequested
        }
        if (shouldStop) stopEncoderOnWorker(token, sessionId, generation, utteranceId)
    }

    // Handles the codec's stop-complete callback. The utterance is finished only if this class
    // issued the stop and every expected byte has arrived.
    private fun completeEncoder(
        token: Long,
        sessionId: String,
        generation: Long,
        utteranceId: String,
        state: EncoderState,
    ) {
        if (!isCurrent(token, sessionId, generation) || encoderState !== state || state.utteranceId != utteranceId) return
        val isTerminal = synchronized(state.gate) {
            state.stopCallbackReceived = true
            // Example: 2 expected frames need 84 bytes. A stop callback after 42 bytes fails with
            // encoderStoppedBeforeInputDrained.
            val drained = state.stopIssued &&
                state.inputFinal &&
                state.encodedOutputBytes >= state.expectedEncodedFrames * JLA_CALLBACK_FRAME_BYTES
            state.terminal to drained
        }
        // An utterance that already failed or was aborted only needs its codec released, once the
        // start call has returned.
        if (isTerminal.first) {
            releaseFailedEncoderIfReady(state)
            return
        }
        if (!isTerminal.second) {
            val snapshot = synchronized(state.gate) {
                "stopIssued=${state.stopIssued} inputFinal=${state.inputFinal} " +
                    "${encodedOutputSnapshot(state)} inputBytes=${state.inputPcmBytes} " +
                    "paddingBytes=${state.finalPaddingBytes}"
            }
            log(
                "callCodec event=encoderPrematureStop sessionId=$sessionId " +
                    "generation=$generation source=$source utteranceId=$utteranceId $snapshot"
            )
            failEncoder(sessionId, generation, utteranceId, "encoderStoppedBeforeInputDrained", "JLA_V2 encoder stopped before all accepted PCM was encoded.", state)
            return
        }
        // The stop callback can arrive while startEncode is still running on encoderStartWorker.
        // The codec must not be released before that call returns.
        val started = synchronized(state.gate) { state.startReturned }
        if (!started) {
            log(
                "callCodec event=encoderAwaitingStartReturn sessionId=$sessionId " +
                    "generation=$generation source=$source utteranceId=$utteranceId"
            )
            // handleEncoderStartReturned finalizes once the start call has returned.
            return
        }
        finalizeEncoder(token, sessionId, generation, utteranceId, state)
    }

    // Runs on worker after startEncode returns or throws. It sets startReturned and then completes
    // whatever step was waiting for it: release, failure or finalize.
    private fun handleEncoderStartReturned(
        token: Long,
        sessionId: String,
        generation: Long,
        utteranceId: String,
        state: EncoderState,
        startError: RuntimeException?,
    ) {
        val stopCallbackReceived = synchronized(state.gate) {
            state.startReturned = true
            state.stopCallbackReceived
        }
        log(
            "callCodec event=encoderStartReturned sessionId=$sessionId generation=$generation " +
                "source=$source utteranceId=$utteranceId " +
                "stopCallbackReceived=$stopCallbackReceived startFailed=${startError != null}"
        )
        // A superseded or replaced utterance only needs its codec released, which startReturned
        // now permits.
        if (!isCurrent(token, sessionId, generation) || encoderState !== state) {
            releaseEncoderCodec(state)
            return
        }
        // A failure recorded while start was running is finished here by releasing the codec and
        // clearing encoderState.
        if (releaseFailedEncoderIfReady(state)) return
        if (startError != null) {
            failEncoder(
                sessionId,
                generation,
                utteranceId,
                "encoderStartFailed",
                startError.message.orEmpty(),
                state,
            )
        } else if (stopCallbackReceived) {
            // The stop callback came before startEncode returned, and completeEncoder deferred the
            // finalize to this point.
            finalizeEncoder(token, sessionId, generation, utteranceId, state)
        }
    }

    // Ends a successful utterance. It marks the state terminal, clears encoderState and ingress,
    // hands off the encoded bytes, and then may emit drain. The codec is not released here and
    // stays cached in encoderCodec for the next utterance.
    private fun finalizeEncoder(
        token: Long,
        sessionId: String,
        generation: Long,
        utteranceId: String,
        state: EncoderState,
    ) {
        if (!isCurrent(token, sessionId, generation) || encoderState !== state || state.utteranceId != utteranceId) return
        val startReturned = synchronized(state.gate) {
            // All three conditions must hold, and terminal makes sure only one of the two callers
            // finalizes.
            if (state.terminal || !state.startReturned || !state.stopCallbackReceived) {
                false
            } else {
                state.terminal = true
                state.pendingPcm.clear()
                true
            }
        }
        if (!startReturned) return
        // Cleared before handoff, so maybeEmitDrain below finds no encoder in flight.
        encoderState = null
        val encoded = state.output.toByteArray()
        state.output.close()
        clearIngress(utteranceId)
        // An exception from handoffEncoded counts as a -5 status and is reported as
        // encodedHandoffRejected. Any status other than 0 is reported the same way.
        val status = try {
            handoffEncoded(source, utteranceId, encoded.copyOf())
        } catch (_: RuntimeException) {
            JieliCallCodecResult.WORKER_REJECTED
        }
        if (status == 0) {
            emit(JieliCallEncoderUtteranceCompleted(sessionId, generation, source, utteranceId, encoded.size))
            maybeEmitDrain(token, sessionId, generation)
        } else {
            emitError(sessionId, generation, "encoder", "encodedHandoffRejected", "Encoded JLA_V2 utterance handoff was rejected.")
        }
    }

    // Used where the start call was never made or its completion could not be posted. It marks
    // startReturned so the guarded release can proceed.
    private fun releaseEncoderAfterStartReturned(state: EncoderState) {
        synchronized(state.gate) { state.startReturned = true }
        releaseEncoderCodec(state)
    }

    // Balances the count taken in writeTtsOnWorker. The last finishing task after release releases
    // codec state and closes both workers.
    private fun onEncoderStartTaskFinished() {
        val releaseReady = synchronized(gate) {
            // Throws IllegalStateException if the count would go negative.
            check(encoderStartTasks > 0) { "encoder start task accounting underflow" }
            encoderStartTasks--
            releaseRequested && encoderStartTasks == 0
        }
        if (releaseReady && !worker.post(CodecDirectionQuery(this, 2) as () -> Unit)) closeWorkers()
    }

    // Makes the state terminal and drops queued PCM. It sends stopEncode only when the codec has
    // started, has not yet reported stop, and has not been aborted before.
    private fun abortEncoderForRelease(state: EncoderState) {
        val issueStop = synchronized(state.gate) {
            state.terminal = true
            state.pendingPcm.clear()
            if (!state.started || state.stopCallbackReceived || state.abortStopIssued) {
                false
            } else {
                state.abortStopIssued = true
                true
            }
        }
        // An exception from stopEncode is treated as a rejected stop and only logged.
        val accepted = if (issueStop) {
            try {
                state.codec.stopEncode()
            } catch (_: RuntimeException) {
                false
            }
        } else {
            false
        }
        if (issueStop) {
            log(
                "callCodec event=encoderAbortStopRequested sessionId=${state.sessionId} " +
                    "generation=${state.generation} source=$source utteranceId=${state.utteranceId} " +
                    "accepted=$accepted"
            )
        }
        // The codec is released only after its start call has returned.
        releaseEncoderCodec(state)
    }

    // Releases the codec at most once per state, and only after its start call has returned.
    // Otherwise it does nothing and a later path retries.
    private fun releaseEncoderCodec(state: EncoderState) {
        synchronized(state.gate) {
            if (state.released || !state.startReturned) return
            state.released = true
        }
        // Clears the cache only when it still holds this codec, so a newer utterance's codec is
        // kept.
        if (encoderCodec === state.codec) encoderCodec = null
        state.codec.release()
        log(
            "callCodec event=encoderReleased sessionId=${state.sessionId} " +
                "generation=${state.generation} source=$source utteranceId=${state.utteranceId}"
        )
    }

    // Closes the workers only when release was requested and no encoder start task is pending.
    private fun closeWorkersIfReleaseReady() {
        val ready = synchronized(gate) { releaseRequested && encoderStartTasks == 0 }
        if (ready) closeWorkers()
    }

    // workersClosed makes closing happen at most once, even when several release paths reach here.
    private fun closeWorkers() {
        val shouldClose = synchronized(gate) {
            if (workersClosed) false else {
                workersClosed = true
                true
            }
        }
        if (shouldClose) {
            worker.close()
            encoderStartWorker.close()
        }
    }

    // Logs the final input totals once the final chunk has been accepted.
    private fun logEncoderInputFinal(sessionId: String, generation: Long, state: EncoderState) {
        val snapshot = synchronized(state.gate) {
            "${encodedOutputSnapshot(state)} inputBytes=${state.inputPcmBytes} " +
                "paddingBytes=${state.finalPaddingBytes}"
        }
        log(
            "callCodec event=encoderInputFinal sessionId=$sessionId generation=$generation " +
                "source=$source utteranceId=${state.utteranceId} $snapshot"
        )
    }

    // Example: 2 expected frames and 63 encoded bytes give expectedBytes=84 and
    // encodedFrames=63/42=1.
    private fun encodedOutputSnapshot(state: EncoderState): String {
        val expectedBytes = state.expectedEncodedFrames * JLA_CALLBACK_FRAME_BYTES
        val encodedFrames = state.encodedOutputBytes / JLA_CALLBACK_FRAME_BYTES
        return "expectedFrames=${state.expectedEncodedFrames} encodedFrames=$encodedFrames " +
            "expectedBytes=$expectedBytes encodedBytes=${state.encodedOutputBytes}"
    }

    // Worker side of a decoded-PCM callback. It updates counters, then emits every batch the
    // batcher has ready.
    private fun handleDecodedPcm(
        token: Long,
        sessionId: String,
        generation: Long,
        state: DecoderState,
        bytes: ByteArray,
        callbackAtUs: Long,
        callbackThread: String,
    ) {
        // A callback from a decoder that has since been replaced or released is dropped.
        if (!isCurrent(token, sessionId, generation) || decoderState !== state) return
        recordDecoderOutput(
            state = state,
            bytes = bytes.size,
            callbackAtUs = callbackAtUs,
            callbackThread = callbackThread,
        )
        try {
            // offer may return a batch at once. pollBatch is then called until it returns null, so
            // no ready batch waits for the next callback.
            pcmBatcher.offer(bytes)?.let { emitPcm(sessionId, generation, state, it) }
            while (true) {
                val pcm = pcmBatcher.pollBatch() ?: break
                emitPcm(sessionId, generation, state, pcm)
            }
        } catch (error: IllegalArgumentException) {
            emitError(sessionId, generation, "decoder", "invalidPcm", error.message.orEmpty())
        }
    }

    // Updates input counters and logs the first packet and then at most one progress line per 5 s.
    // It warns when packets keep arriving but no decoded output follows.
    private fun recordDecoderInput(
        state: DecoderState,
        bytes: Int,
        nowUs: Long,
    ) {
        state.inputPackets++
        state.inputBytes += bytes
        if (state.firstInputAtUs < 0) state.firstInputAtUs = nowUs
        state.lastInputAtUs = nowUs
        val firstInput = state.inputPackets == 1L
        val progressDue =
            state.lastProgressLogAtUs < 0 ||
                nowUs - state.lastProgressLogAtUs >= DECODER_PROGRESS_INTERVAL_US
        if (firstInput || progressDue) {
            state.lastProgressLogAtUs = nowUs
            val event = if (firstInput) "decoderInputFirst" else "decoderProgress"
            logDecoder(event, state)
        }
        // Packets written since the last decoded callback.
        val pendingCallbacks = state.inputPackets - state.inputPacketsAtLastCallback
        val silenceUs = callbackSilenceUs(state, nowUs)
        val alreadyReportedRecentSilence =
            state.silentWarningActive &&
                nowUs - state.lastSilentWarningAtUs < DECODER_SILENT_REPEAT_US
        // Example: with no output for 2.5 s and 3 packets pending, decoderSilent is logged. The
        // warning is not repeated within 5 s of the previous one, unless output resumes in between
        // and clears silentWarningActive.
        if (
            pendingCallbacks >= DECODER_SILENT_MIN_PENDING_PACKETS &&
            silenceUs >= DECODER_SILENT_THRESHOLD_US &&
            !alreadyReportedRecentSilence
        ) {
            state.silentWarningActive = true
            state.lastSilentWarningAtUs = nowUs
            logDecoder("decoderSilent", state, "callbackSilenceUs=$silenceUs severity=warning")
        }
    }

    // Updates output counters and clears the silence warning. It logs the first output, the first
    // output after a silence warning, and otherwise at most one line per 5 s.
    private fun recordDecoderOutput(
        state: DecoderState,
        bytes: Int,
        callbackAtUs: Long,
        callbackThread: String,
    ) {
        // Measured before lastDecodedCallbackAtUs is updated, so it gives the gap that this
        // callback ended.
        val silenceBeforeUs = callbackSilenceUs(state, callbackAtUs)
        val wasSilent = state.silentWarningActive
        state.decodedCallbacks++
        state.decodedBytes += bytes
        state.lastDecodedCallbackAtUs = callbackAtUs
        state.inputPacketsAtLastCallback = state.inputPackets
        state.silentWarningActive = false
        val firstOutput = state.decodedCallbacks == 1L
        val progressDue =
            state.lastOutputProgressLogAtUs < 0 ||
                callbackAtUs - state.lastOutputProgressLogAtUs >= DECODER_PROGRESS_INTERVAL_US
        // Example: a second callback 1 s after the first, with no warning active, logs nothing.
        if (!firstOutput && !wasSilent && !progressDue) return
        state.lastOutputProgressLogAtUs = callbackAtUs
        val event =
            when {
                wasSilent -> "decoderOutputResumed"
                firstOutput -> "decoderOutputFirst"
                else -> "decoderOutputProgress"
            }
        logDecoder(
            event,
            state,
            "callbackSilenceUs=$silenceBeforeUs " +
                "callbackThread=${callbackThread.replace(' ', '_')}",
        )
    }

    // Measures from the last decoded callback, or from the first input if there has been no output
    // yet. It returns -1 when neither has happened.
    private fun callbackSilenceUs(state: DecoderState, nowUs: Long): Long {
        val referenceUs =
            if (state.lastDecodedCallbackAtUs >= 0) {
                state.lastDecodedCallbackAtUs
            } else {
                state.firstInputAtUs
            }
        return if (referenceUs < 0) -1 else (nowUs - referenceUs).coerceAtLeast(0)
    }

    // state may be null when completeDecoder flushes the batcher after the decoder is gone. The
    // counters are then skipped, but the frame is still emitted.
    private fun emitPcm(sessionId: String, generation: Long, state: DecoderState?, bytes: ByteArray) {
        emit(JieliCallPcmFrameEvent(sessionId, generation, source, pcmSequence, clock.nowUs(), sampleOffset, bytes.copyOf()))
        state?.apply {
            pcmFrames++
            pcmBytes += bytes.size
        }
        // The offset advances by half the byte count. Example: a 640-byte batch moves sampleOffset
        // on by 320.
        pcmSequence++
        sampleOffset += bytes.size / 2L
    }

    // Ends decoding for a stop callback, a rejected stop, a native error or a missing decoder. It
    // releases the codec, flushes leftover PCM and emits DecoderInputClosed.
    private fun completeDecoder(token: Long, sessionId: String, generation: Long, expected: DecoderState?) {
        if (!isCurrent(token, sessionId, generation)) return
        val active = decoderState
        // expected is null only on the missing-decoder path. Otherwise a completion for a decoder
        // that is no longer active is ignored.
        if (expected != null && active !== expected) return
        if (active != null) {
            logDecoder("decoderStopCallback", active)
            decoderState = null
            active.codec.release()
        }
        // Remaining batched PCM is emitted after the codec is released, so no decoded audio is
        // lost.
        pcmBatcher.flush()?.let { emitPcm(sessionId, generation, active, it) }
        if (active != null) logDecoder("decoderReleased", active, "reason=stopCallback")
        emit(JieliCallDecoderInputClosed(sessionId, generation, source))
    }

    // A native decoder error ends that decoder through completeDecoder, so DecoderInputClosed
    // follows the error event.
    private fun handleDecoderError(token: Long, sessionId: String, generation: Long, state: DecoderState, code: Int, message: String) {
        if (!isCurrent(token, sessionId, generation) || decoderState !== state) return
        emitError(sessionId, generation, "decoder", "nativeDecoderError:$code", message)
        completeDecoder(token, sessionId, generation, state)
    }

    // Emits the drain event once per request, and only when no encoder state and no ingress remain
    // for the current session.
    private fun maybeEmitDrain(token: Long, sessionId: String, generation: Long) {
        if (!isCurrent(token, sessionId, generation) || encoderState != null) return
        val shouldEmit = synchronized(gate) {
            if (!matchesLocked(sessionId, generation) || ingress != null || !drainRequested || drainEmitted) return@synchronized false
            drainEmitted = true
            true
        }
        if (shouldEmit) emit(JieliCallEncoderDirectionDrained(sessionId, generation, source))
    }

    // Clears ingress only if it still belongs to this utterance, so a newer utterance's ingress
    // survives.
    private fun clearIngress(utteranceId: String) {
        synchronized(gate) {
            if (ingress?.utteranceId == utteranceId) ingress = null
        }
    }

    // Fails an utterance and reports the error once. With expected set, it acts only if that state
    // is still the active encoder. With expected null, it only clears ingress and reports.
    private fun failEncoder(
        sessionId: String,
        generation: Long,
        utteranceId: String,
        code: String,
        message: String,
        expected: EncoderState?,
    ) {
        val active = encoderState
        if (expected != null && active !== expected) return
        if (active != null) {
            // failureEmitted makes repeated failures of the same state, such as a callback error
            // after a rejected write, report nothing more.
            val firstFailure = synchronized(active.gate) {
                if (active.failureEmitted) {
                    false
                } else {
                    active.failureEmitted = true
                    active.terminal = true
                    active.pendingPcm.clear()
                    true
                }
            }
            // A failure of another utterance while an earlier failed state is still held skips the
            // teardown but is still reported.
            if (!firstFailure && active.utteranceId == utteranceId) return
            if (firstFailure) {
                active.output.close()
                // Uncached so the next utterance creates a fresh codec.
                if (encoderCodec === active.codec) encoderCodec = null
                abortEncoderForRelease(active)
                // If startEncode is still running, encoderState keeps pointing at the failed state.
                // New utterances then get encoderBusy until handleEncoderStartReturned releases it.
                releaseFailedEncoderIfReady(active)
            }
        }
        clearIngress(utteranceId)
        // A failure cancels any pending drain request.
        synchronized(gate) { drainRequested = false }
        emitError(sessionId, generation, "encoder", code, message)
    }

    // Returns true once the failed state's codec is released and the state is no longer the active
    // encoder.
    private fun releaseFailedEncoderIfReady(state: EncoderState): Boolean {
        val ready = synchronized(state.gate) {
            state.failureEmitted && state.startReturned
        }
        if (!ready) return false
        releaseEncoderCodec(state)
        if (encoderState === state) encoderState = null
        return true
    }

    // Called on worker for restart, flush and release. It releases the decoder at once, aborts any
    // active encoder, and resets batch and sequence state.
    private fun releaseCodecState(reason: String) {
        decoderState?.let { state ->
            logDecoder("decoderReleasing", state, "reason=$reason")
            decoderState = null
            state.codec.release()
            logDecoder("decoderReleased", state, "reason=$reason")
        }
        val activeEncoder = encoderState
        activeEncoder?.let { state ->
            if (encoderCodec === state.codec) encoderCodec = null
            synchronized(state.gate) {
                state.terminal = true
                state.pendingPcm.clear()
            }
            state.output.close()
            abortEncoderForRelease(state)
        }
        encoderState = null
        // With no utterance in flight, the codec cached from earlier utterances is released as
        // well.
        if (activeEncoder == null) releaseIdleEncoderCodec(reason)
        pcmBatcher.clear()
        pcmSequence = 0
        sampleOffset = 0
    }

    // Releases the cached encoder codec kept after a successful utterance.
    private fun releaseIdleEncoderCodec(reason: String) {
        val codec = encoderCodec ?: return
        encoderCodec = null
        codec.release()
        log("callCodec event=encoderReleased source=$source reason=$reason state=idle")
    }

    // A blank message is replaced by a generic one.
    private fun emitError(sessionId: String, generation: Long, stage: String, code: String, message: String) {
        emit(
            JieliCallNativeError(
                sessionId,
                generation,
                source,
                stage,
                code,
                message.ifBlank { "JLA_V2 codec failure." },
            )
        )
    }

    // The task's token must equal the current revision and its session must still be active.
    private fun isCurrent(token: Long, sessionId: String, generation: Long): Boolean =
        synchronized(gate) { revision == token && matchesLocked(sessionId, generation) }

    // Callers must hold gate.
    private fun matchesLocked(sessionId: String, generation: Long): Boolean =
        activeSessionId == sessionId && activeGeneration == generation

    // Used when startDecoder's task is refused. It does nothing if another call has already moved
    // revision on.
    private fun invalidateIfCurrent(token: Long) {
        synchronized(gate) {
            if (revision == token) {
                revision++
                activeSessionId = ""
                ingress = null
            }
        }
    }

    // Writes one line with every decoder counter, so events can be compared over time. Spaces in
    // thread names become underscores.
    private fun logDecoder(
        event: String,
        state: DecoderState,
        extra: String = "",
    ) {
        val workerThread = Thread.currentThread().name.replace(' ', '_')
        val extraField = if (extra.isBlank()) "" else " $extra"
        log(
            "callCodec event=$event sessionId=${state.sessionId} " +
                "generation=${state.generation} source=$source direction=${directionName()} " +
                "codecId=${state.codecId} revision=${state.token} " +
                "createdAtUs=${state.createdAtUs} startedAtUs=${state.startedAtUs} " +
                "workerThread=$workerThread inputPackets=${state.inputPackets} " +
                "inputBytes=${state.inputBytes} pendingInputPackets=" +
                "${state.inputPackets - state.inputPacketsAtLastCallback} " +
                "firstInputAtUs=${state.firstInputAtUs} lastInputAtUs=${state.lastInputAtUs} " +
                "decodedCallbacks=${state.decodedCallbacks} decodedBytes=${state.decodedBytes} " +
                "lastDecodedCallbackAtUs=${state.lastDecodedCallbackAtUs} " +
                "pcmFrames=${state.pcmFrames} pcmBytes=${state.pcmBytes}$extraField"
        )
    }

    // Maps only sources 4 and 3 to names, and anything else logs as unknown.
    private fun directionName(): String =
        when (source) {
            4 -> "downLink"
            3 -> "upLink"
            else -> "unknown"
        }

    companion object {
        @JvmStatic
        fun runAbortEncoderForRelease(direction: JieliCallCodecDirection, state: EncoderState): Any =
            direction.abortEncoderForRelease(state)

        @JvmStatic
        fun runStartDecoderOnWorker(direction: JieliCallCodecDirection, token: Long, sessionId: String, generation: Long): Any =
            direction.startDecoderOnWorker(token, sessionId, generation)

        @JvmStatic
        fun runCloseDecoderInput(direction: JieliCallCodecDirection, token: Long, sessionId: String, generation: Long): Any =
            direction.closeDecoderInput(token, sessionId, generation)

        @JvmStatic
        fun runMaybeEmitDrain(direction: JieliCallCodecDirection, token: Long, sessionId: String, generation: Long): Any =
            direction.maybeEmitDrain(token, sessionId, generation)

        @JvmStatic fun runFlushRelease(direction: JieliCallCodecDirection): Any = direction.releaseCodecState("flush")

        @JvmStatic
        fun runReleaseCodecAndCloseIfReady(direction: JieliCallCodecDirection): Any {
            direction.releaseCodecState("release")
            return direction.closeWorkersIfReleaseReady()
        }

        @JvmStatic
        fun runReleaseAndCloseWorkers(direction: JieliCallCodecDirection): Any {
            direction.releaseCodecState("release")
            return direction.closeWorkers()
        }

        @JvmStatic
        fun runFinishUtterance(direction: JieliCallCodecDirection, token: Long, sessionId: String, generation: Long, utteranceId: String): Any =
            direction.stopEncoderOnWorker(token, sessionId, generation, utteranceId)

        @JvmStatic
        fun runStopEncoderAfterStart(direction: JieliCallCodecDirection, token: Long, sessionId: String, generation: Long, utteranceId: String): Any =
            direction.stopEncoderOnWorker(token, sessionId, generation, utteranceId)

        @JvmStatic
        fun runWriteEncodedInput(direction: JieliCallCodecDirection, token: Long, sessionId: String, generation: Long, copied: ByteArray): Any =
            with(direction) {
                // Dropped without an error if a newer session or flush has taken over since the
                // token was taken.
                if (!isCurrent(token, sessionId, generation)) return@with Unit
                val active = decoderState
                if (active == null) {
                    emitError(sessionId, generation, "decoder", "decoderWriteRejected", "JLA_V2 decoder rejected input.")
                    return@with Unit
                }
                // A false return from writeDecode is reported as decoderWriteRejected, and the
                // packet is then left out of the input counters.
                val accepted = active.codec.writeDecode(copied)
                if (!accepted) {
                    emitError(sessionId, generation, "decoder", "decoderWriteRejected", "JLA_V2 decoder rejected input.")
                    return@with Unit
                }
                recordDecoderInput(active, copied.size, clock.nowUs())
            }

        @JvmStatic
        fun runDecoderStopCallback(direction: JieliCallCodecDirection, token: Long, sessionId: String, generation: Long, state: DecoderState): Any =
            direction.worker.post(CodecStateInvoker(direction, token, sessionId, generation, state, 1) as () -> Unit)

        @JvmStatic
        fun runCompleteDecoder(direction: JieliCallCodecDirection, token: Long, sessionId: String, generation: Long, state: DecoderState): Any =
            direction.completeDecoder(token, sessionId, generation, state)

        @JvmStatic
        fun runHandleEncoderStarted(direction: JieliCallCodecDirection, token: Long, sessionId: String, generation: Long, utteranceId: String, state: EncoderState): Any =
            direction.handleEncoderStarted(token, sessionId, generation, utteranceId, state)

        @JvmStatic
        fun runPostCompleteEncoder(direction: JieliCallCodecDirection, token: Long, sessionId: String, generation: Long, utteranceId: String, state: EncoderState): Any =
            direction.worker.post(EncoderStateInvoker(direction, token, sessionId, generation, utteranceId, state, 1) as () -> Unit)

        @JvmStatic
        fun runCompleteEncoder(direction: JieliCallCodecDirection, token: Long, sessionId: String, generation: Long, utteranceId: String, state: EncoderState): Any =
            direction.completeEncoder(token, sessionId, generation, utteranceId, state)

        @JvmStatic
        fun runNativeEncoderError(direction: JieliCallCodecDirection, sessionId: String, generation: Long, utteranceId: String, code: Int, message: String, state: EncoderState): Any =
            direction.worker.post {
                direction.failEncoder(sessionId, generation, utteranceId, "nativeEncoderError:$code", message, state)
            }

        @JvmStatic
        fun runAppendEncoded(direction: JieliCallCodecDirection, token: Long, sessionId: String, generation: Long, utteranceId: String, state: EncoderState, copy: ByteArray): Any =
            direction.appendEncoded(token, sessionId, generation, utteranceId, state, copy)

        @JvmStatic
        fun runHandleEncoderStartReturned(direction: JieliCallCodecDirection, token: Long, sessionId: String, generation: Long, utteranceId: String, state: EncoderState, startFailure: Ref.ObjectRef<*>): Any =
            direction.handleEncoderStartReturned(token, sessionId, generation, utteranceId, state, startFailure.element as RuntimeException?)

        // The start task of an utterance's encoder, run on encoderStartWorker.
        @JvmStatic
        fun runWriteTtsOnWorker(state: EncoderState, direction: JieliCallCodecDirection, codec: JlaV2StreamCodec, token: Long, sessionId: String, generation: Long, utteranceId: String): Any =
            with(direction) {

                // Checks, before calling startEncode, whether the utterance was failed, flushed or
                // superseded. If so, the codec is released instead of started.
                val proceed = synchronized(state.gate) {
                    !state.terminal && isCurrent(token, sessionId, generation)
                }
                if (!proceed) {
                    releaseEncoderAfterStartReturned(state)
                    onEncoderStartTaskFinished()
                    return@with
                }
                var startFailure: RuntimeException? = null
                // startEncode runs on encoderStartWorker. Its started callback calls
                // handleEncoderStarted directly, while the output, stop and error callbacks post
                // to worker.
                try {
                    codec.startEncode(
                        EncoderStateInvoker(this, token, sessionId, generation, utteranceId, state, 2) as () -> Unit,
                        { encoded ->
                            val copy = encoded.copyOf()
                            worker.post(DirectionCallThunk(this, token, sessionId, generation, utteranceId, state, copy, 1) as () -> Unit)
                        },
                        EncoderStateInvoker(this, token, sessionId, generation, utteranceId, state, 0) as () -> Unit,
                        CodecPairFunction(this, sessionId, generation, utteranceId, state) as (Int, String) -> Unit,
                    )
                } catch (error: RuntimeException) {
                    startFailure = error
                } finally {
                    // The finally block reports every return or throw to worker, which lets
                    // deferred finalizing or releasing continue. If worker is closed, the codec is
                    // released on this thread.
                    val failure = Ref.ObjectRef<RuntimeException?>().apply { element = startFailure }
                    if (!worker.post(DirectionCallThunk(this, token, sessionId, generation, utteranceId, state, failure, 0) as () -> Unit)) {
                        releaseEncoderAfterStartReturned(state)
                    }
                    onEncoderStartTaskFinished()
                }
                        }

        /**
         * Input bytes per PCM frame. Final padding rounds each utterance up to a multiple of this.
         */
        const val PCM_FRAME_BYTES = 640
        /**
         * Encoded bytes expected per PCM frame. Stopping waits until expectedEncodedFrames times
         * this many bytes have arrived.
         */
        const val JLA_CALLBACK_FRAME_BYTES = 42
        const val DECODER_PROGRESS_INTERVAL_US = 5_000_000L
        const val DECODER_SILENT_THRESHOLD_US = 2_000_000L
        const val DECODER_SILENT_REPEAT_US = 5_000_000L
        const val DECODER_SILENT_MIN_PENDING_PACKETS = 3L
    }
}
