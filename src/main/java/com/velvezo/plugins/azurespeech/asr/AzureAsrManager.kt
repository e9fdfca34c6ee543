/*
 * Bridges Flutter calls to the Azure Speech SDK so that each Flutter-side instance ID gets its own
 * streaming recognizer. The manager only routes host API calls by instance ID to an AsrSession,
 * and calls for unknown IDs do nothing. Each session runs start, write, commit, stop and
 * recognizer creation as tasks on its own single thread, so they execute in order. Pushed PCM
 * chunks go into an SDK push stream, and SDK events are turned into onResult and onError callbacks
 * posted to the main thread. Atomic flags coordinate the executor with SDK event threads and with
 * dispose, which runs directly on the caller's thread.
 */
package com.velvezo.plugins.azurespeech.asr

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.velvezo.plugins.azurespeech.core.AsrResult
import com.velvezo.plugins.azurespeech.core.AudioData
import com.velvezo.plugins.azurespeech.core.AzureSpeechAsrAsrFlutterApi
import com.velvezo.plugins.azurespeech.core.AzureSpeechAsrAsrHostApi
import com.velvezo.plugins.azurespeech.core.AzureSpeechAsrConfig
import com.microsoft.cognitiveservices.speech.AutoDetectSourceLanguageConfig
import com.microsoft.cognitiveservices.speech.AutoDetectSourceLanguageResult
import com.microsoft.cognitiveservices.speech.CancellationReason
import com.microsoft.cognitiveservices.speech.PropertyId
import com.microsoft.cognitiveservices.speech.ResultReason
import com.microsoft.cognitiveservices.speech.SessionEventArgs
import com.microsoft.cognitiveservices.speech.SpeechConfig
import com.microsoft.cognitiveservices.speech.SpeechRecognitionCanceledEventArgs
import com.microsoft.cognitiveservices.speech.SpeechRecognizer
import com.microsoft.cognitiveservices.speech.audio.AudioConfig
import com.microsoft.cognitiveservices.speech.audio.AudioInputStream
import com.microsoft.cognitiveservices.speech.audio.AudioStreamFormat
import com.microsoft.cognitiveservices.speech.audio.PushAudioInputStream
import com.microsoft.cognitiveservices.speech.util.EventHandler
import io.flutter.plugin.common.BinaryMessenger
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Manages multiple Azure Speech ASR instances for streaming speech recognition.
 *
 * Uses Azure Speech SDK for continuous recognition with a single-threaded
 * executor per instance to serialize operations without blocking
 * the main thread.
 */
internal class AzureAsrManager(
    private val context: Context,
    messenger: BinaryMessenger
) : AzureSpeechAsrAsrHostApi {

    companion object {
        private const val TAG = "AzureAsrManager"

        /** Multi-language recognizer creations that may fail in a row before the error is sent. */
        private const val MAX_CREATE_ATTEMPTS = 10
    }

    /**
     * One Flutter API object serves every session, so each callback carries the session's
     * instanceId to tell the sessions apart on the Dart side.
     */
    private val flutterApi = AzureSpeechAsrAsrFlutterApi(messenger)

    /** Handler for posting Flutter API callbacks to the main thread. */
    private val mainHandler = Handler(Looper.getMainLooper())

    /** Thread-safe map of active ASR sessions keyed by instance ID. */
    private val sessions = ConcurrentHashMap<String, AsrSession>()

    /**
     * Initializes a new ASR session with the given instance ID.
     *
     * Must be called before any other operations on this instance.
     * Creates a new AsrSession and stores it in the sessions map.
     *
     * @param instanceId Unique identifier for this ASR instance.
     */
    override fun initialize(instanceId: String) {
        // A repeated ID replaces the stored session in the map. The new session does no work until
        // start() is called.
        sessions[instanceId] = AsrSession(instanceId, flutterApi, mainHandler)
    }

    /**
     * Starts streaming recognition for the given instance.
     *
     * Signals the session to begin recognizing audio.
     *
     * @param instanceId The instance ID returned from initialize().
     * @param config Speech recognition configuration (subscription key, region, languages).
     */
    override fun start(instanceId: String, config: AzureSpeechAsrConfig) {
        // The ?. call makes start, write, commit and stop silent no-ops for IDs that were never
        // initialized or were already disposed.
        sessions[instanceId]?.start(config)
    }

    /**
     * Writes a chunk of PCM audio data to the recognition stream.
     *
     * The data is streamed to the Azure Speech PushAudioInputStream.
     *
     * @param instanceId The instance ID returned from initialize().
     * @param audioData PCM audio data at 16kHz, 16-bit, mono.
     */
    override fun write(instanceId: String, audioData: AudioData) {
        sessions[instanceId]?.write(audioData)
    }

    /**
     * Signals end of audio input and triggers final recognition results.
     *
     * Closes the audio stream, waits for recognition to stop and emits
     * the final completion result to the Flutter layer via FlutterApi callbacks.
     *
     * @param instanceId The instance ID returned from initialize().
     */
    override fun commit(instanceId: String) {
        sessions[instanceId]?.commit()
    }

    /**
     * Stops the current recognition without signaling end of audio.
     *
     * Releases the recognizer resources and emits the completion result.
     * The session stays ready for a new start() call.
     *
     * @param instanceId The instance ID returned from initialize().
     */
    override fun stop(instanceId: String) {
        sessions[instanceId]?.stop()
    }

    /**
     * Disposes and removes a session by instance ID.
     *
     * Stops recognition, closes all Azure Speech resources, and
     * removes the session from the sessions map.
     *
     * @param instanceId The instance ID returned from initialize().
     */
    override fun dispose(instanceId: String) {
        // The entry is removed before dispose runs, so any later call for this ID finds no session
        // and returns at once.
        sessions.remove(instanceId)?.dispose()
    }

    /**
     * Disposes all active sessions.
     *
     * Iterates over all sessions in the map, disposes each one,
     * and clears the sessions map.
     *
     * NOTE: This method is NOT part of the AzureSpeechAsrAsrHostApi interface.
     * It is a custom cleanup method called during engine teardown.
     */
    fun disposeAll() {
        // Each session's dispose is guarded by its own compareAndSet, so disposing a session twice
        // through these paths has no further effect.
        sessions.values.forEach { it.dispose() }
        sessions.clear()
    }

    /**
     * Internal class managing a single ASR session.
     *
     * Encapsulates Azure Speech recognition lifecycle state, speech recognizer,
     * and thread-safety mechanisms.
     */
    class AsrSession(
        private val instanceId: String,
        private val flutterApi: AzureSpeechAsrAsrFlutterApi,
        private val mainHandler: Handler
    ) {
        /** Single-threaded executor for this session (daemon thread). */
        private val executor: ExecutorService = Executors.newSingleThreadExecutor { r ->
            Thread(r, "AzureAsr-${instanceId}").apply {
                // A daemon thread does not keep the JVM process alive if the executor is never
                // shut down.
                isDaemon = true
            }
        }

        // Azure Speech SDK (must be closed explicitly in stopInternal())
        private var speechConfig: SpeechConfig? = null
        /**
         * These SDK handles belong to the current recognizer only. stopInternal closes them and
         * sets them back to null before a new set is built.
         */
        private var audioStream: PushAudioInputStream? = null
        private var audioConfig: AudioConfig? = null
        private var autoDetectConfig: AutoDetectSourceLanguageConfig? = null
        private var speechRecognizer: SpeechRecognizer? = null
        /**
         * Set by start() from the config. When true, write() buffers audio while no stream is
         * ready, and creation failures are retried instead of reported.
         */
        private var isMultiLanguage = false
        /**
         * Kept so that restartSession and retryAfterDelay can rebuild a recognizer without a new
         * start() call.
         */
        private var currentConfig: AzureSpeechAsrConfig? = null

        /** Guard to ensure the completion signal is sent at most once per recognition. */
        private val completionSent = AtomicBoolean(false)

        /** Flag indicating an internal restart is in progress (e.g., multi-language segment boundary). */
        private val isRestarting = AtomicBoolean(false)

        /** Flag indicating stop/commit is in progress. Prevents restarting recognizers after stop signal. */
        private val isStopping = AtomicBoolean(false)

        /** Flag indicating this session has been disposed. Guards all post-dispose operations. */
        private val isDisposed = AtomicBoolean(false)

        /** Flag indicating the executor has been shut down. Prevents RejectedExecutionException on enqueue after dispose. */
        private val executorShutdown = AtomicBoolean(false)

        /** Signal to track when recognition has stopped (for synchronous stop). */
        private var recognitionStopSignal: RecognitionStopSignal? = null

        /** Buffer for audio data written during multi-language restart. Replayed when new recognizer is created. */
        private val audioDataBuffer = mutableListOf<ByteArray>()

        /** Multi-language recognizer creations that failed in a row; used on the executor only. */
        private var failedCreateAttempts = 0

        /**
         * Start streaming recognition.
         *
         * Enqueues on executor. Sends an error if recognizer creation fails for a
         * single-language config; multi-language configs retry instead.
         */
        fun start(config: AzureSpeechAsrConfig) {
            runOnExecutor("start", AsrSessionCallable(this, config, 1) as () -> Unit)
        }

        /**
         * Write a chunk of PCM audio data to the recognition stream.
         */
        fun write(audioData: AudioData) {
            runOnExecutor("write", AsrSessionCallable(this, audioData, 2) as () -> Unit)
        }

        /**
         * Signal end of audio input and trigger final recognition results.
         *
         * Closes the audio stream and stops recognition.
         */
        fun commit() {
            runOnExecutor("commit", AsrSessionSupplier(this, 1) as () -> Unit)
        }

        /**
         * Stop the current recognition without signaling end of audio.
         * Emits the completion result once the resources are released.
         */
        fun stop() {
            runOnExecutor("stop", AsrSessionSupplier(this, 0) as () -> Unit)
        }

        /**
         * Dispose this session and release all Azure Speech resources.
         */
        fun dispose() {
            // compareAndSet lets only the first dispose proceed, so repeated or concurrent dispose
            // calls return at once.
            if (!isDisposed.compareAndSet(false, true)) return
            isRestarting.set(false)
            // The flag stops runOnExecutor from queuing more work; queued tasks see isDisposed and
            // return. The teardown runs on the executor after the running task, so no SDK handle is
            // closed while in use and none created meanwhile is left open, and the caller does
            // not wait.
            executorShutdown.set(true)
            try {
                executor.execute {
                    // Exceptions are swallowed so that the teardown ends quietly.
                    try {
                        stopInternal(sendComplete = false)
                    } catch (_: Exception) {
                    }
                }
            } catch (_: RejectedExecutionException) {
            }
            executor.shutdown()
        }

        /**
         * Creates and starts a speech recognizer with the given config.
         * Handles single-language vs multi-language configuration.
         */
        private fun createAndStartRecognizer(config: AzureSpeechAsrConfig) {
            runOnExecutor("createAndStartRecognizer", AsrSessionCallable(this, config, 0) as () -> Unit)
        }

        /**
         * The call is ignored while a restart is already running or after stop or commit.
         * isRestarting stays true until createAndStartRecognizer finishes or fails.
         */
        private fun restartSession() {
            if (isRestarting.get() || isStopping.get()) return
            val config = currentConfig ?: return
            isRestarting.set(true)
            stopInternal(sendComplete = false)
            createAndStartRecognizer(config)
        }

        /**
         * The disposed flag is checked both before and after the sleep, because dispose can happen
         * while this thread is paused.
         */
        private fun retryAfterDelay() {
            if (isDisposed.get()) return
            Thread.sleep(100)
            val config = currentConfig ?: return
            if (!isDisposed.get()) {
                createAndStartRecognizer(config)
            }
        }

        /**
         * Stops the recognizer and waits synchronously for the recognition to complete.
         */
        private fun stopRecognizerAndWait() {
            // Without a recognizer there is nothing to stop, so later stopInternal calls on an
            // already cleared session return at once here.
            val recognizer = speechRecognizer ?: return
            val signal = recognitionStopSignal

            try {
                // get() blocks until the SDK finishes the stop request. Failures are ignored so
                // the wait on the stop signal still happens.
                recognizer.stopContinuousRecognitionAsync()?.get()
            } catch (_: Exception) {
            }

            if (signal != null) {
                try {
                    // The signal is marked by the sessionStopped or canceled listener of the
                    // recognizer it was created with.
                    signal.awaitStopped()
                } catch (_: InterruptedException) {
                    // The interrupt flag is restored so that code after this call can still see
                    // that the thread was interrupted.
                    Thread.currentThread().interrupt()
                }
            }
        }

        /**
         * Internal stop implementation.
         */
        private fun stopInternal(sendComplete: Boolean) {
            stopRecognizerAndWait()

            // The stream and recognizer are closed before the configs they were built from. Each
            // close is guarded, so one failure does not stop the rest.
            closeResource("audioStream", AsrSessionSupplier(this, 3) as () -> Unit)
            closeResource("speechRecognizer", AsrSessionSupplier(this, 4) as () -> Unit)
            closeResource("autoDetectConfig", AsrSessionSupplier(this, 5) as () -> Unit)
            closeResource("audioConfig", AsrSessionSupplier(this, 6) as () -> Unit)
            closeResource("speechConfig", AsrSessionSupplier(this, 7) as () -> Unit)

            // The fields are nulled after closing so that a later stop or restart does not touch
            // closed SDK objects.
            speechRecognizer = null
            autoDetectConfig = null
            audioConfig = null
            speechConfig = null
            audioStream = null
            recognitionStopSignal = null

            if (sendComplete) {
                signalCompletion()
            }
        }

        /**
         * Any exception from a close is swallowed, so teardown always runs to the end.
         */
        private fun closeResource(name: String, close: () -> Unit) {
            try {
                close()
            } catch (_: Exception) {
            }
        }

        private fun runOnExecutor(operationName: String, operation: () -> Unit) {
            // Once the session is disposed, or the executor has refused a task, all new work is
            // dropped silently instead of queued.
            if (isDisposed.get() || executorShutdown.get()) return
            try {
                executor.execute(AsrSessionRunnable(this, operation, 1))
            } catch (e: RejectedExecutionException) {
                // The executor can be shut down between the flag check and execute(). In that case
                // this records the shutdown so later calls return early.
                executorShutdown.set(true)
            }
        }

        private fun executeBlock(operation: () -> Unit) {
            // The check is repeated on the executor thread, because a task queued before dispose
            // may be taken from the queue after it.
            if (isDisposed.get()) return
            operation()
        }

        private fun sendError(message: String) {
            // SDK events fire on SDK threads, so the Flutter call is posted to the main thread,
            // where Flutter platform channel messages must be sent.
            mainHandler.post(AsrSessionRunnable(this, message, 0))
        }

        private fun sendResult(
            text: String,
            status: Long,
            isFinal: Boolean,
            languageCode: String? = null
        ) {
            // Results are posted in call order to the main looper, so Flutter receives partial and
            // final texts in the order the listeners produced them.
            val result = AsrResult(
                instanceId = instanceId,
                status = status.toLong(),
                text = text,
                isFinal = isFinal,
                errorMessage = null,
                languageCode = languageCode
            )
            mainHandler.post(AsrSessionRunnable(this, result, 2))
        }

        /**
         * The atomic compareAndSet lets only the first of commit, stop, sessionStopped or a
         * non-error cancellation send the empty status 2, isFinal true result for each recognizer.
         */
        private fun signalCompletion() {
            if (completionSent.compareAndSet(false, true)) {
                sendResult(
                    text = "",
                    status = 2L,
                    isFinal = true
                )
            }
        }
            // Entry points of the dispatcher classes of this package (AsrSessionCallable,
        // AsrSessionSupplier, AsrSessionRunnable, AsrEventListener, AsrResultHandler): the
        // executor tasks of the methods above, the SDK event listeners and the posts to Flutter.
        companion object {
            @JvmStatic
            fun startSession(session: AsrSession, config: AzureSpeechAsrConfig): Any = with(session) {
                if (isDisposed.get()) return@with
                currentConfig = config
                // For example, languages ["en-US", "de-DE"] selects multi-language mode, while
                // null or an empty list falls back to config.language.
                isMultiLanguage = !config.languages.isNullOrEmpty()
                // Clearing the flags left set by an earlier commit or stop lets the same session
                // be started again. Clearing the buffer drops audio kept from a previous run.
                isRestarting.set(false)
                isStopping.set(false)
                audioDataBuffer.clear()
                // The recognizer is created within this task, so writes queued after start find
                // its stream.
                runCreateAndStart(this, config)
            }

            @JvmStatic
            fun writeAudio(session: AsrSession, audioData: AudioData): Any = with(session) {
                if (isDisposed.get()) return@with
                try {
                    val data = audioData.data
                    // While a restart is in progress, chunks are kept in memory.
                    // createAndStartRecognizer replays them in order into the new stream.
                    if (isMultiLanguage && isRestarting.get()) {
                        audioDataBuffer.add(data)
                        return@with
                    }
                    // The expected format is 16 kHz, 16-bit mono PCM, which is 32000 bytes per
                    // second, so a 20 ms chunk is 640 bytes.
                    val stream = audioStream
                    if (stream != null) {
                        stream.write(data)
                    } else if (isMultiLanguage) {
                        audioDataBuffer.add(data)
                    }
                } catch (e: Exception) {
                    // A failed write is reported through onError, but the session stays active and
                    // later writes are still tried.
                    sendError(e.message ?: e.toString())
                }
            }

            @JvmStatic
            fun runCommit(session: AsrSession): Any = with(session) {
                if (isDisposed.get()) return@with
                try {
                    // isStopping is raised before the stream closes, so the recognized listener
                    // will not schedule a restart during shutdown.
                    isStopping.set(true)
                    isRestarting.set(false)
                    // Closing the push stream tells the SDK that no more audio will arrive, so it
                    // can finish the pending audio before the stop request below.
                    closeResource("audioStream", AsrSessionSupplier(this, 2) as () -> Unit)
                    // After a commit, the recognizer and config objects stay allocated until the
                    // next createAndStartRecognizer or dispose calls stopInternal.
                    stopRecognizerAndWait()
                } catch (e: Exception) {
                    sendError(e.message ?: e.toString())
                } finally {
                    // A completion is attempted even after an exception. completionSent drops it
                    // if the sessionStopped or canceled listener already sent one.
                    signalCompletion()
                }
            }

            @JvmStatic
            fun stopSession(session: AsrSession): Any = with(session) {
                if (isDisposed.get()) return@with
                try {
                    isStopping.set(true)
                    isRestarting.set(false)
                    // Unlike commit, this path closes every SDK handle and then emits the
                    // completion itself.
                    stopInternal(sendComplete = true)
                } catch (e: Exception) {
                    sendError(e.message ?: e.toString())
                }
            }

            @JvmStatic
            fun runCreateAndStart(session: AsrSession, config: AzureSpeechAsrConfig): Any = with(session) {
                if (isDisposed.get()) return@with
                try {
                    // Any previous recognizer is torn down without a completion event.
                    // completionSent is then reset so the new recognizer can emit exactly one.
                    stopInternal(sendComplete = false)
                    completionSent.set(false)

                    speechConfig = SpeechConfig.fromSubscription(config.subscriptionKey, config.region)
                    // The SDK stream format must match the pushed audio: 16000 samples per second,
                    // 16 bits per sample, 1 channel.
                    audioStream = AudioInputStream.createPushStream(
                        AudioStreamFormat.getWaveFormatPCM(16000L, 16, 1)
                    )
                    audioConfig = AudioConfig.fromStreamInput(audioStream)

                    val languages = config.languages
                    val singleLanguage = config.language
                    val multiLanguage = !languages.isNullOrEmpty()
                    // Language identification runs in continuous mode whenever several languages are configured.
                    val continuousLanguageId = multiLanguage

                    if (multiLanguage) {
                        // Continuous language identification lets the service switch between the
                        // configured languages inside one recognition, not only at its start.
                        speechConfig?.setProperty(
                            PropertyId.SpeechServiceConnection_LanguageIdMode,
                            "Continuous"
                        )
                    }

                    if (multiLanguage) {
                        // The !! relies on the multiLanguage check above, which already ruled out
                        // a null or empty list.
                        autoDetectConfig = AutoDetectSourceLanguageConfig.fromLanguages(languages!!)
                        speechRecognizer = SpeechRecognizer(speechConfig, autoDetectConfig, audioConfig)
                    } else {
                        if (singleLanguage == null) {
                            // This exception reaches the catch below. There, single-language mode
                            // sends it to Flutter as an onError message.
                            throw IllegalArgumentException("Either 'language' or 'languages' must be specified")
                        }
                        speechConfig?.setSpeechRecognitionLanguage(singleLanguage)
                        speechRecognizer = SpeechRecognizer(speechConfig, audioConfig)
                    }

                    // Each listener captures this local signal. A late event from an old
                    // recognizer therefore marks its own signal and never the one made for a
                    // replacement.
                    val stopSignal = RecognitionStopSignal()
                    recognitionStopSignal = stopSignal

                    val recognizer = speechRecognizer
                    // The recognizing event carries interim hypotheses, which are sent with status
                    // 1 and isFinal false. Empty partial texts are skipped.
                    recognizer?.recognizing?.addEventListener { _, e ->
                        val text = e.result?.text ?: ""
                        var detectedLang: String? = null
                        if (multiLanguage && e.result != null) {
                            try {
                                val autoDetectResult =
                                    AutoDetectSourceLanguageResult.fromResult(e.result)
                                // If language detection fails, the exception is swallowed and the
                                // result is sent with a null languageCode.
                                detectedLang = autoDetectResult?.language
                            } catch (_: Exception) {
                            }
                        }
                        if (text.isNotEmpty()) {
                            sendResult(text, 1L, false, detectedLang)
                        }
                    }

                    recognizer?.recognized?.addEventListener { _, e ->
                        if (e.result?.reason == ResultReason.RecognizedSpeech) {
                            val text = e.result.text ?: ""
                            var detectedLang: String? = null
                            if (multiLanguage) {
                                try {
                                    val autoDetectResult =
                                        AutoDetectSourceLanguageResult.fromResult(e.result)
                                    detectedLang = autoDetectResult?.language
                                } catch (_: Exception) {
                                }
                            }
                            if (text.isNotEmpty()) {
                                // Status 2 with isFinal false marks one finished segment. isFinal
                                // true is reserved for the single completion result sent by
                                // signalCompletion.
                                sendResult(text, 2L, false, detectedLang)
                            }
                            // No restart is needed while continuous language identification is on.
                            if (multiLanguage && !isStopping.get() && !continuousLanguageId) {
                                runOnExecutor("restartSessionFromRecognized", AsrSessionSupplier(this, 9) as () -> Unit)
                            }
                        }
                    }

                    recognizer?.sessionStopped?.addEventListener(AsrEventListener(stopSignal, this, 0) as EventHandler<SessionEventArgs>)

                    recognizer?.canceled?.addEventListener(AsrEventListener(stopSignal, this, 1) as EventHandler<SpeechRecognitionCanceledEventArgs>)

                    // The returned future is not awaited. Errors from starting arrive later
                    // through the canceled event.
                    speechRecognizer?.startContinuousRecognitionAsync()
                    isRestarting.set(false)
                    failedCreateAttempts = 0

                    // Audio buffered during a restart, or written while no stream existed, is
                    // pushed into the new stream in arrival order before the next queued write
                    // runs.
                    if (audioDataBuffer.isNotEmpty()) {
                        audioDataBuffer.forEach { bytes ->
                            audioStream?.write(bytes)
                        }
                        audioDataBuffer.clear()
                    }

                } catch (e: Exception) {
                    // Clearing isRestarting makes later writes go straight to audioStream again
                    // (or into the buffer while it is null), and lets old-recognizer events pass
                    // through again.
                    isRestarting.set(false)
                    if (currentConfig != null && !isMultiLanguage) {
                        val errorMessage = e.message ?: e.toString()
                        sendError(errorMessage)
                        return@with
                    }
                    if (currentConfig != null && isMultiLanguage) {
                        // Each failed multi-language attempt queues another attempt, up to
                        // MAX_CREATE_ATTEMPTS in a row; then the error is sent and the kept audio
                        // dropped. The 100 ms sleep in retryAfterDelay blocks this session's
                        // thread, so queued writes wait during that time.
                        if (++failedCreateAttempts < MAX_CREATE_ATTEMPTS) {
                            runOnExecutor("retryCreateAndStartRecognizer", AsrSessionSupplier(this, 8) as () -> Unit)
                        } else {
                            failedCreateAttempts = 0
                            audioDataBuffer.clear()
                            sendError(e.message ?: e.toString())
                        }
                    }
                }
            }

            @JvmStatic fun closeAudioStreamOnCommit(session: AsrSession): Any = session.audioStream?.close() ?: Unit
            @JvmStatic fun closeAudioStreamOnStop(session: AsrSession): Any = session.audioStream?.close() ?: Unit
            @JvmStatic fun closeSpeechRecognizer(session: AsrSession): Any = session.speechRecognizer?.close() ?: Unit
            @JvmStatic fun closeAutoDetectConfig(session: AsrSession): Any = session.autoDetectConfig?.close() ?: Unit
            @JvmStatic fun closeAudioConfig(session: AsrSession): Any = session.audioConfig?.close() ?: Unit
            @JvmStatic fun closeSpeechConfig(session: AsrSession): Any = session.speechConfig?.close() ?: Unit

            @JvmStatic fun retryAfterDelay(session: AsrSession): Any = session.retryAfterDelay()

            @JvmStatic
            fun restartAfterRecognized(session: AsrSession): Any {
                if (session.isDisposed.get()) return Unit
                return session.restartSession()
            }

            @JvmStatic fun executeBlock(session: AsrSession, operation: () -> Unit) = session.executeBlock(operation)

            @JvmStatic
            fun notifyError(session: AsrSession, message: String) =
                session.flutterApi.onError(session.instanceId, message, AsrResultHandler(1) as (Result<Unit>) -> Unit)

            @JvmStatic
            fun notifyResult(session: AsrSession, result: AsrResult) =
                session.flutterApi.onResult(result, AsrResultHandler(0) as (Result<Unit>) -> Unit)

            @JvmStatic fun handleSendResultResult(result: Any?): Any = Unit

            @JvmStatic fun handleSendErrorResult(result: Any?): Any = Unit

            @JvmStatic
            fun onSessionStopped(stopSignal: RecognitionStopSignal, session: AsrSession, sender: Any?, e: SessionEventArgs) = with(session) {
                        stopSignal.markStopped()
                        // During a restart, the old recognizer's sessionStopped must not end the
                        // Flutter-side recognition, so the completion is suppressed.
                        if (!isRestarting.get()) {
                            signalCompletion()
                        }
                    }

            @JvmStatic
            fun onRecognitionCanceled(stopSignal: RecognitionStopSignal, session: AsrSession, sender: Any?, e: SpeechRecognitionCanceledEventArgs) = with(session) {
                        stopSignal.markStopped()
                        if (isRestarting.get()) return@with
                        val errorMessage = e.errorDetails ?: "Recognition canceled"
                        // Only a cancellation with reason Error becomes onError. Any other reason,
                        // such as end of stream, ends the recognition with the completion result.
                        if (e.reason == CancellationReason.Error) {
                            sendError(errorMessage)
                        } else {
                            signalCompletion()
                        }
                    }
        }
    }
}
