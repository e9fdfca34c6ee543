/*
 * Bridges Flutter host-API calls to Azure Speech SDK text-to-speech and sends the synthesized PCM
 * audio back to Flutter. AzureTtsManager keeps one TtsSession per instance id in a concurrent map
 * and forwards each call to it. Each TtsSession queues every operation on its own single-thread
 * executor, so start, chunk writes, end and stop run in the order they were submitted, and its SDK
 * fields are only touched from that thread. Audio flows from the synthesizer into a push stream
 * whose callback, FlutterAudioSink, posts each chunk to the main thread as a running result. A
 * completed result follows once per run, from either the sink or stopInternal, and errors and
 * cancellations are posted through onError.
 */
package com.velvezo.plugins.azurespeech.tts

import android.os.Handler
import android.os.Looper

import com.velvezo.plugins.azurespeech.core.AzureSpeechAsrTtsFlutterApi
import com.velvezo.plugins.azurespeech.core.AzureSpeechAsrTtsHostApi
import com.velvezo.plugins.azurespeech.core.AzureSpeechAsrTtsResult
import com.velvezo.plugins.azurespeech.core.AzureSpeechTtsConfig
import com.microsoft.cognitiveservices.speech.CancellationReason
import com.microsoft.cognitiveservices.speech.PropertyId
import com.microsoft.cognitiveservices.speech.ResultReason
import com.microsoft.cognitiveservices.speech.SpeechConfig
import com.microsoft.cognitiveservices.speech.SpeechSynthesisCancellationDetails
import com.microsoft.cognitiveservices.speech.SpeechSynthesisOutputFormat
import com.microsoft.cognitiveservices.speech.SpeechSynthesisRequest
import com.microsoft.cognitiveservices.speech.SpeechSynthesisResult
import com.microsoft.cognitiveservices.speech.SpeechSynthesizer
import com.microsoft.cognitiveservices.speech.audio.AudioConfig
import com.microsoft.cognitiveservices.speech.audio.AudioOutputStream
import com.microsoft.cognitiveservices.speech.audio.PushAudioOutputStream
import com.microsoft.cognitiveservices.speech.audio.PushAudioOutputStreamCallback

import io.flutter.plugin.common.BinaryMessenger

import java.net.URI
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Status sent with every audio chunk that FlutterAudioSink.write posts.
 */
private const val STATUS_RUNNING = 1L

/**
 * Status of the final result, used by both emitCompletion and FlutterAudioSink.closeIfNeeded so
 * Flutter sees the same payload from either path.
 */
private const val STATUS_COMPLETED = 2L

/**
 * Kept as a string because SpeechConfig.setProperty takes string values; applied in
 * createSpeechConfig.
 */
private const val FRAME_TIMEOUT_INTERVAL_MS = "10000"

/**
 * Also a string for setProperty, applied alongside the frame timeout in createSpeechConfig.
 */
private const val RTF_TIMEOUT_THRESHOLD = "10"

/**
 * Host-side entry point: each override looks up the session for an instance id and does nothing
 * when the id was never initialized or has been disposed.
 */
class AzureTtsManager(
    messenger: BinaryMessenger,
) : AzureSpeechAsrTtsHostApi {
    /**
     * One outbound channel shared by every session and sink; calls on it are always posted through
     * mainHandler.
     */
    private val flutterApi = AzureSpeechAsrTtsFlutterApi(messenger)
    /**
     * Flutter platform-channel messages must be sent on the main thread, so every callback is
     * posted here rather than sent from the executor or SDK threads.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Concurrent map because host calls and disposeAll may reach it from different threads.
     */
    private val sessions = ConcurrentHashMap<String, TtsSession>()

    override fun initialize(instanceId: String) {
        // Creates a fresh session; calling initialize again for the same id replaces the mapped
        // session and disposes the old one.
        sessions.put(instanceId, TtsSession(instanceId, flutterApi, mainHandler))?.dispose()
    }

    override fun isTextStreamSupported(instanceId: String): Boolean = true

    override fun start(
        instanceId: String,
        config: AzureSpeechTtsConfig,
    ) {
        sessions[instanceId]?.start(config)
    }

    override fun startTextStream(
        instanceId: String,
        config: AzureSpeechTtsConfig,
    ) {
        sessions[instanceId]?.startTextStream(config)
    }

    override fun writeTextChunk(
        instanceId: String,
        text: String,
    ) {
        sessions[instanceId]?.writeTextChunk(text)
    }

    override fun endTextStream(instanceId: String) {
        sessions[instanceId]?.endTextStream()
    }

    override fun stop(instanceId: String) {
        sessions[instanceId]?.stop()
    }

    override fun dispose(instanceId: String) {
        // Removed first so no later call can reach the session, then dispose blocks until its
        // queued work and teardown have run.
        sessions.remove(instanceId)?.dispose()
    }

    fun disposeAll() {
        // Disposes sessions one by one, each waiting for its own executor, before the map is
        // emptied.
        sessions.values.forEach { it.dispose() }
        sessions.clear()
    }

    /**
     * Owns one synthesis at a time; every public method except dispose just enqueues work, so
     * callers return before that work runs.
     */
    class TtsSession(
        private val instanceId: String,
        private val flutterApi: AzureSpeechAsrTtsFlutterApi,
        private val mainHandler: Handler,
    ) {
        /**
         * SDK objects built by prepareSynthesizer for the current run and closed and nulled by
         * stopInternal.
         */
        private var synthesizer: SpeechSynthesizer? = null
        private var speechConfig: SpeechConfig? = null
        private var audioConfig: AudioConfig? = null
        private var pushStream: PushAudioOutputStream? = null
        private var audioSink: FlutterAudioSink? = null
        /**
         * These three are set together only after StartSpeakingRequestAsync succeeds, and cleared
         * together by clearTextStreamState.
         */
        private var textStreamInput: SpeechSynthesisRequest.SpeechSynthesisInputStream? = null
        private var textStreamRequest: SpeechSynthesisRequest? = null
        private var textStreamFuture: Future<SpeechSynthesisResult>? = null
        /**
         * Gates writeTextChunk and chooses the branch in endTextStream and stop.
         */
        private var textStreamMode = false

        private val executor =
            Executors.newSingleThreadExecutor { runnable ->
                Thread(runnable, "AzureTts-$instanceId").apply {
                    // Daemon so a leftover worker does not keep the process alive.
                    isDaemon = true
                }
            }

        fun start(config: AzureSpeechTtsConfig) {
            // The task blocks on the result, so any stop or chunk queued meanwhile waits until
            // this synthesis has finished.
            executor.execute(TtsConfigRunnable(this, config, 1))
        }

        fun startTextStream(config: AzureSpeechTtsConfig) {
            // Unlike start, this task returns once the request is started; the result future is
            // awaited later in endTextStream.
            executor.execute(TtsConfigRunnable(this, config, 0))
        }

        fun writeTextChunk(text: String) {
            // Because of the FIFO executor, a chunk sent right after startTextStream runs only
            // after the stream is set up; a failed write reports an error but leaves the session
            // streaming.
            executor.execute(TtsTextRunnable(this, text, 1))
        }

        fun endTextStream() {
            executor.execute(TtsSessionRunnable(this, 0))
        }

        fun stop() {
            executor.execute(TtsSessionRunnable(this, 2))
        }

        /**
         * Runs on the caller's thread; get waits for every task already queued, then shutdownNow
         * drops the thread.
         */
        fun dispose() {
            try {
                executor.submit(TtsSessionRunnable(this, 1)).get()
            } catch (e: Exception) {
                // ignore final disposal errors
            } finally {
                executor.shutdownNow()
            }
        }

        fun isTextStreamSupported(): Boolean = true

        /**
         * Builds a fresh sink, push stream, config and synthesizer for each run, in that order,
         * since each needs the one before it.
         */
        private fun prepareSynthesizer(
            config: AzureSpeechTtsConfig,
            forceWebsocketV2: Boolean,
        ) {
            val sink = FlutterAudioSink(instanceId, flutterApi, mainHandler)
            audioSink = sink
            pushStream = AudioOutputStream.createPushStream(sink)
            speechConfig = createSpeechConfig(config, forceWebsocketV2)
            audioConfig = AudioConfig.fromStreamOutput(pushStream)
            synthesizer =
                SpeechSynthesizer(speechConfig, audioConfig).also { created ->
                    created.SynthesisCanceled.addEventListener { _, event ->
                        val cancellation = SpeechSynthesisCancellationDetails.fromResult(event.result)
                        // Errors report their details, other cancellations report the reason
                        val msg =
                            if (cancellation.reason == CancellationReason.Error) {
                                cancellation.errorDetails ?: "Synthesis canceled"
                            } else {
                                "Synthesis canceled (${cancellation.reason})"
                            }
                        sendError(msg)
                    }
                }
        }

        /**
         * A non-canceled or null result sends nothing; a canceled one uses the error details when
         * present, else the reason.
         */
        private fun handleSynthesisResult(result: SpeechSynthesisResult?) {
            if (result?.reason == ResultReason.Canceled) {
                val cancellation = SpeechSynthesisCancellationDetails.fromResult(result)
                sendError(
                    cancellation.errorDetails
                        ?: "Synthesis canceled (${cancellation.reason})",
                )
            }
        }

        private fun logLatencyIfPossible(result: SpeechSynthesisResult?) {
            if (result == null) return
            try {
                result.properties.getProperty(PropertyId.SpeechServiceResponse_SynthesisFirstByteLatencyMs)
                result.properties.getProperty(PropertyId.SpeechServiceResponse_SynthesisFinishLatencyMs)
                result.properties.getProperty(PropertyId.SpeechServiceResponse_SynthesisNetworkLatencyMs)
                result.properties.getProperty(PropertyId.SpeechServiceResponse_SynthesisServiceLatencyMs)
                result.resultId
            } catch (_: Exception) {
                // ignore property lookup errors
            }
        }

        private fun createSpeechConfig(
            config: AzureSpeechTtsConfig,
            forceWebsocketV2: Boolean,
        ): SpeechConfig {
            val newConfig =
                if (forceWebsocketV2) {
                    val endpointString = "wss://${config.region}.tts.speech.microsoft.com/cognitiveservices/websocket/v2"
                    val endpoint = URI(endpointString)
                    SpeechConfig.fromEndpoint(endpoint, config.subscriptionKey)
                } else {
                    SpeechConfig.fromSubscription(config.subscriptionKey, config.region)
                }
            newConfig.speechSynthesisVoiceName = config.vcn
            // Raw PCM at 16 kHz, 16-bit mono means 2 bytes per sample, so one second of speech
            // arrives as 32000 bytes across the write calls.
            newConfig.setSpeechSynthesisOutputFormat(SpeechSynthesisOutputFormat.Raw16Khz16BitMonoPcm)
            newConfig.setProperty(PropertyId.SpeechSynthesis_FrameTimeoutInterval, FRAME_TIMEOUT_INTERVAL_MS)
            newConfig.setProperty(PropertyId.SpeechSynthesis_RtfTimeoutThreshold, RTF_TIMEOUT_THRESHOLD)
            return newConfig
        }

        /**
         * Same payload as FlutterAudioSink.closeIfNeeded, used only when there is no sink to report
         * completion.
         */
        private fun emitCompletion() {
            val result =
                AzureSpeechAsrTtsResult(
                    instanceId,
                    STATUS_COMPLETED,
                    null,
                    true,
                    null,
                )
            // Callback outcomes are ignored; delivery is fire-and-forget.
            mainHandler.post(TtsCallbackRunnable(this, result, 2))
        }

        /**
         * Posted like results, so errors and chunks reach Flutter in the order they were posted
         * from a given thread.
         */
        private fun sendError(message: String) {
            mainHandler.post(TtsTextRunnable(this, message, 0))
        }

        /**
         * Safe to call repeatedly: every step is null-guarded and every field is nulled, so a
         * second call finds nothing to close.
         */
        private fun stopInternal(emitComplete: Boolean) {
            try {
                // Stopping first lets the synthesizer stop writing to the push stream before that
                // stream is closed.
                synthesizer?.StopSpeakingAsync()?.get()
            } catch (_: Exception) {
                // ignore shutdown errors
            }
            try {
                pushStream?.close()
            } catch (_: Exception) {
                // ignore stream shutdown errors
            }
            // Closing the sink posts completion only when asked for; a sink that the SDK closed
            // earlier has posted it already, so only a run without a sink needs emitCompletion.
            val sink = audioSink
            sink?.closeIfNeeded(emitComplete)

            synthesizer?.close()
            audioConfig?.close()
            speechConfig?.close()
            clearTextStreamState()
            synthesizer = null
            audioConfig = null
            speechConfig = null
            pushStream = null
            audioSink = null

            // Example: stop with emitComplete true and no run in progress sends the one
            // completion here.
            if (emitComplete && sink == null) {
                emitCompletion()
            }
        }

        /**
         * Finishes the request's input, then closes the stream; input is nulled even if close
         * throws, so later calls skip both steps.
         */
        private fun closeTextInput() {
            if (textStreamInput != null) {
                try {
                    textStreamRequest?.finishInput()
                } catch (_: Exception) {
                    // ignore close errors
                }
                try {
                    textStreamInput?.close()
                } catch (_: Exception) {
                    // ignore close errors
                } finally {
                    textStreamInput = null
                }
            }
        }

        /**
         * Called from stopInternal so that every teardown leaves textStreamMode false and all
         * three stream fields null.
         */
        private fun clearTextStreamState() {
            closeTextInput()
            try {
                textStreamRequest?.close()
            } catch (_: Exception) {
                // ignore close errors
            }
            textStreamRequest = null
            textStreamFuture = null
            textStreamMode = false
        }
        // Entry points of the dispatcher classes of this package (TtsConfigRunnable,
        // TtsSessionRunnable, TtsTextRunnable, TtsCallbackRunnable, TtsResultFunction): the
        // executor tasks of the methods above and the posts to Flutter. Callback outcomes are
        // ignored; delivery is fire-and-forget.
        companion object {
            @JvmStatic
            fun runStart(session: TtsSession, config: AzureSpeechTtsConfig) = with(session) {
                // Completion is only reported once a synthesizer has been prepared
                var synthesizerReady = false
                try {
                    // Tears down any previous run silently so that only this run reports
                    // completion.
                    stopInternal(emitComplete = false)
                    prepareSynthesizer(config, forceWebsocketV2 = false)
                    synthesizerReady = true
                    val resultFuture = synthesizer?.SpeakTextAsync(config.text)
                    val result = resultFuture?.get()
                    handleSynthesisResult(result)
                    logLatencyIfPossible(result)
                    result?.close()
                } catch (e: Exception) {
                    sendError(e.message ?: e.toString())
                } finally {
                    // If prepareSynthesizer throws (for example on a bad key or region), only the
                    // error is sent and no completion follows.
                    stopInternal(emitComplete = synthesizerReady)
                }
            }

            @JvmStatic
            fun runStartTextStream(session: TtsSession, config: AzureSpeechTtsConfig) = with(session) {
                try {
                    stopInternal(emitComplete = false)
                    // Streaming input uses the websocket v2 endpoint built in createSpeechConfig
                    // instead of fromSubscription.
                    prepareSynthesizer(config, forceWebsocketV2 = true)
                    val request =
                        SpeechSynthesisRequest(
                            SpeechSynthesisRequest.SpeechSynthesisRequestInputType.TextStream,
                        )
                    val inputStream = request.inputStream
                    val activeSynthesizer = synthesizer ?: throw IllegalStateException("Synthesizer is null")
                    val resultFuture = activeSynthesizer.StartSpeakingRequestAsync(request)
                    textStreamMode = true
                    textStreamRequest = request
                    textStreamInput = inputStream
                    textStreamFuture = resultFuture
                } catch (e: Exception) {
                    sendError(e.message ?: e.toString())
                    // Releases whatever prepareSynthesizer created; no completion, since streaming
                    // never began.
                    stopInternal(emitComplete = false)
                }
            }

            @JvmStatic
            fun runWriteTextChunk(session: TtsSession, text: String) = with(session) {
                try {
                    val inputStream = textStreamInput
                    if (!textStreamMode || inputStream == null) {
                        throw IllegalStateException("Text stream session is not active")
                    }
                    inputStream.write(text)
                } catch (e: Exception) {
                    sendError(e.message ?: e.toString())
                }
            }

            @JvmStatic
            fun runEndTextStream(session: TtsSession) = with(session) {
                // Without an active stream there is no result to wait for, so resources are
                // released quietly.
                if (!textStreamMode) {
                    stopInternal(emitComplete = false)
                    return@with
                }
                try {
                    // Input must be finished first, otherwise the result future would keep waiting
                    // for more text.
                    closeTextInput()
                    val result = textStreamFuture?.get()
                    if (result != null) {
                        handleSynthesisResult(result)
                        logLatencyIfPossible(result)
                        result.close()
                    }
                } catch (e: Exception) {
                    sendError(e.message ?: e.toString())
                } finally {
                    // Completion is requested even after an error; stopInternal skips it if the
                    // sink already reported it.
                    stopInternal(emitComplete = true)
                }
            }

            @JvmStatic
            fun runStop(session: TtsSession) = with(session) {
                try {
                    // Finishing text input lets a pending streaming request end before speaking is
                    // stopped.
                    if (textStreamMode) {
                        closeTextInput()
                    }
                    synthesizer?.StopSpeakingAsync()?.get()
                } catch (e: Exception) {
                    sendError(e.message ?: e.toString())
                } finally {
                    stopInternal(emitComplete = true)
                }
            }

            @JvmStatic fun runDispose(session: TtsSession) = session.stopInternal(emitComplete = false)

            @JvmStatic
            fun runEmitCompletion(session: TtsSession, result: AzureSpeechAsrTtsResult) =
                session.flutterApi.onResult(result, TtsResultFunction(2) as (Result<Unit>) -> Unit)

            @JvmStatic
            fun runSendError(session: TtsSession, message: String) =
                session.flutterApi.onError(session.instanceId, message, TtsResultFunction(3) as (Result<Unit>) -> Unit)

            @JvmStatic fun checkEmitResult(result: Any?): Any = Unit

            @JvmStatic fun checkSendErrorResult(result: Any?): Any = Unit
        }
    }

    /**
     * Push-stream callback that the SDK calls with audio; it forwards each buffer to Flutter as a
     * running result.
     */
    class FlutterAudioSink(
        private val instanceId: String,
        private val flutterApi: AzureSpeechAsrTtsFlutterApi,
        private val mainHandler: Handler,
    ) : PushAudioOutputStreamCallback() {
        /**
         * Atomic so that close from the SDK and closeIfNeeded from stopInternal, racing on
         * different threads, produce a single completion.
         */
        private val isClosed = AtomicBoolean(false)

        fun closeIfNeeded(emitCompletion: Boolean = true): Boolean {
            if (isClosed.compareAndSet(false, true) && emitCompletion) {
                val result =
                    AzureSpeechAsrTtsResult(
                        instanceId,
                        STATUS_COMPLETED,
                        null,
                        true,
                        null,
                    )
                mainHandler.post(TtsCallbackRunnable(this, result, 1))
                return true
            }
            return false
        }

        override fun write(dataBuffer: ByteArray?): Int {
            // A null or empty buffer posts nothing and reports 0 bytes accepted.
            if (dataBuffer == null || dataBuffer.isEmpty()) {
                return 0
            }
            // The post runs later on the main thread, so it holds its own copy instead of the
            // array passed in.
            val chunk = dataBuffer.copyOf()
            val result =
                AzureSpeechAsrTtsResult(
                    instanceId,
                    STATUS_RUNNING,
                    chunk,
                    false,
                    null,
                )
            mainHandler.post(TtsCallbackRunnable(this, result, 0))
            // Reports every byte as accepted.
            return chunk.size
        }

        override fun close() {
            // Shares closeIfNeeded so that an SDK-initiated close also sends at most one
            // completion.
            closeIfNeeded()
        }
        companion object {
            @JvmStatic
            fun postWriteResult(sink: FlutterAudioSink, result: AzureSpeechAsrTtsResult) =
                sink.flutterApi.onResult(result, TtsResultFunction(1) as (Result<Unit>) -> Unit)

            @JvmStatic
            fun postCloseResult(sink: FlutterAudioSink, result: AzureSpeechAsrTtsResult) =
                sink.flutterApi.onResult(result, TtsResultFunction(0) as (Result<Unit>) -> Unit)

            @JvmStatic fun checkWriteResult(result: Any?): Any = Unit

            @JvmStatic fun checkCloseResult(result: Any?): Any = Unit
        }
    }

    companion object {
        private const val TAG = "AzureTtsManager"
    }
}
