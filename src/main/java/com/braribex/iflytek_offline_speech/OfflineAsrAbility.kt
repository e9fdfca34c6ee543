/*
 * Connects an offline speech-recognition engine from the AIKit SDK to a caller that receives event
 * maps through emitOnMain. The flow is: init sets up the engine and a session, then start opens an
 * SDK handle with VAD parameters. Next, write feeds buffered PCM in fixed chunks, each followed by
 * a read. Finally, commit sends the remainder plus an END marker and ends the handle. The SDK
 * callbacks in listener turn "pgs" partial results and "plain" final results into accumulated
 * session text and result events. Only one session is kept in activeSession; write and commit also
 * return the events that were queued on that session during the call.
 */
package com.braribex.iflytek_offline_speech

import com.iflytek.aikit.core.AeeEvent
import com.iflytek.aikit.core.AiAudio
import com.iflytek.aikit.core.AiHandle
import com.iflytek.aikit.core.AiHelper
import com.iflytek.aikit.core.AiListener
import com.iflytek.aikit.core.AiRequest
import com.iflytek.aikit.core.AiResponse
import com.iflytek.aikit.core.AiStatus
import com.iflytek.aikit.core.DataStatus

import java.util.concurrent.atomic.AtomicBoolean

/**
 * Holds at most one session at a time. Every result or error map is passed to emitOnMain and, when
 * it belongs to the active session, also queued on that session.
 */
internal class OfflineAsrAbility(
    private val emitOnMain: (Map<String, Any?>) -> Unit,
) {
    private companion object {
        const val TAG = "OfflineAeeManager"
    }

    /**
     * Set only after engineInitNoParams returns 0. releaseRuntime clears it, so the next init or
     * start initializes the engine again.
     */
    private val engineInitialized = AtomicBoolean(false)

    /**
     * Audio goes to the SDK in pieces of this size. For example, a 3000-byte write sends two
     * chunks (2560 bytes) and keeps 440 bytes buffered until more data or commit arrives.
     */
    private val uploadChunkSize = 1280

    /**
     * Null until the first start and again after releaseRuntime; ensureLanguageRoute compares it
     * with the requested language.
     */
    @Volatile
    private var currentLanguageType: Int? = null

    /**
     * The single session that write, commit, dispose and the callbacks act on; sessionCount
     * derives 0 or 1 from it.
     */
    @Volatile
    private var activeSession: OfflineAsrSession? = null

    /**
     * Registered by register(); start passes the session as usrContext, so each callback resolves
     * its session through findSession.
     */
    private val listener =
        object : AiListener {
            override fun onError(
                handleID: Int,
                err: Int,
                msg: String?,
                usrContext: Any?,
            ) {
                val session = findSession(handleID, usrContext)
                // Every SDK error is reported, and the session is disposed when one is found.
                emitAsrError(session?.instanceId ?: "", err, msg ?: "ASR failed")
                session?.let { dispose(it.instanceId) }
            }

            override fun onEvent(
                handleID: Int,
                event: Int,
                eventData: MutableList<AiResponse>?,
                usrContext: Any?,
            ) {
                val session = findSession(handleID, usrContext)
                // Logging happens before the null check, so events are dumped even when no session
                // exists.
                OfflineAeeLog.dumpResponses(
                    "ASR onEvent ${OfflineAeeLog.eventName(event)}",
                    handleID,
                    eventData,
                    session?.asrCharset() ?: Charsets.UTF_8,
                    usrContext,
                )
                if (session == null) return

                // Status 3 is emitted here only if a plain end-status result has not already
                // emitted it; endEmitted prevents a duplicate final event. The session is disposed
                // either way.
                if (event == AeeEvent.AEE_EVENT_END.value) {
                    if (!session.endEmitted) {
                        session.endEmitted = true
                        emitAsrResult(session, text = buildDisplayText(session), segmentText = "", status = 3, key = "event_end", rawStatus = event, isLast = true)
                    }
                    dispose(session.instanceId)
                    return
                }
                // Timeout and unknown events both produce an error event and end the session.
                if (event == AeeEvent.AEE_EVENT_TIMEOUT.value) {
                    emitAsrError(session.instanceId, event, "ASR event timeout")
                    dispose(session.instanceId)
                    return
                }
                if (event == AeeEvent.AEE_EVENT_UNKNOWN.value) {
                    emitAsrError(session.instanceId, event, "ASR event unknown error")
                    dispose(session.instanceId)
                }
            }

            override fun onResult(
                handleID: Int,
                outputData: MutableList<AiResponse>?,
                usrContext: Any?,
            ) {
                val session = findSession(handleID, usrContext)
                val charset = session?.asrCharset() ?: Charsets.UTF_8
                if (session == null) return
                val responses = outputData.orEmpty()
                responses.forEachIndexed { index, response ->
                    val key = response.key.orEmpty()
                    val text = OfflineAeeLog.decodeResponseText(response, charset)
                    // Only "pgs" responses and "plain" responses with a sentence-final or
                    // session-end status pass; all others are skipped before logging.
                    if (!isDisplayAsrResponse(response)) {
                        return@forEachIndexed
                    }
                    OfflineAeeLog.dumpResponses(
                        "ASR onResult",
                        handleID,
                        listOf(response),
                        charset,
                        usrContext,
                    )
                    // Audio, progress or blank-text responses are dropped, so a blank plain end
                    // response emits nothing and the AEE_EVENT_END path supplies the final event.
                    if (OfflineAeeLog.isAudioResponse(response) || OfflineAeeLog.isProgressResponse(response) || text.isBlank()) {
                        return@forEachIndexed
                    }
                    when (key) {
                        "pgs" -> {
                            // A partial result replaces currentText rather than appending, and the
                            // displayed text becomes committedText followed by it.
                            session.currentText = text
                            emitAsrResult(session, text = buildDisplayText(session), segmentText = session.currentText, status = 1, key = key, rawStatus = response.status, isLast = false)
                        }
                        "plain" -> {
                            if (isSentenceFinalStatus(response.status)) {
                                // For example, currentText "hello world" with plain "world" keeps
                                // "hello world", while plain "." is appended to give "hello
                                // world.". Bracketed markers are then stripped before the sentence
                                // is committed.
                                val mergedText = removePlainResultMarkers(mergeFinalText(session.currentText, text))
                                session.currentText = mergedText
                                session.commitCurrentSentence(mergedText)
                                emitAsrResult(session, text = buildDisplayText(session), segmentText = mergedText, status = 2, key = key, rawStatus = response.status, isLast = false)
                            } else if (isSessionEndStatus(response.status)) {
                                if (!session.endEmitted) {
                                    session.endEmitted = true
                                    emitAsrResult(session, text = buildDisplayText(session), segmentText = "", status = 3, key = key, rawStatus = response.status, isLast = true)
                                }
                            }
                        }
                        else -> Unit
                    }
                }
            }
        }

    /**
     * Only ever 0 or 1, because just one session is tracked.
     */
    val sessionCount: Int
        get() = if (activeSession == null) 0 else 1

    fun register() {
        // Must run before start so the SDK can deliver callbacks for the handle.
        AiHelper.getInst().registerListener("e0e26945b", listener)
    }

    fun release() {
        releaseRuntime("release")
    }

    /**
     * If engine init fails, only an error is emitted and any existing session stays. Otherwise a
     * prior session's handle is ended and a fresh session replaces it.
     */
    fun init(instanceId: String) {
        val ret = ensureEngineInitialized()
        if (ret != 0) {
            emitAsrError(instanceId, ret, "ASR engineInit failed: $ret")
            return
        }
        clearActiveSession("init:$instanceId")
        activeSession = OfflineAsrSession(instanceId = instanceId)
    }

    fun start(
        instanceId: String,
        args: Map<String, Any?>,
    ) {
        // The language defaults to 0. Checking the route before engine init means a changed
        // language uninitializes the engine, which is then initialized again just below.
        val languageType = (args["languageType"] as? Number)?.toInt() ?: 0
        ensureLanguageRoute(languageType)
        var ret = ensureEngineInitialized()
        if (ret != 0) {
            emitAsrError(instanceId, ret, "ASR engineInit failed before start: $ret")
            return
        }
        // The active session is reused when its id matches; otherwise the old session's handle is
        // ended and the new one becomes active.
        val session = (activeSession?.takeIf { it.instanceId == instanceId } ?: OfflineAsrSession(instanceId = instanceId))
        if (activeSession?.instanceId != instanceId) {
            clearActiveSession("start:$instanceId")
            activeSession = session
        }
        // Restarting a session that already has a handle ends that handle and resets text, flags
        // and buffered audio. This way the next write begins with BEGIN and old text is not shown
        // again.
        session.handle?.let { oldHandle ->
            safelyEnd(session.handle, "restart")
            session.handle = null
            session.handleId = -1
            session.callbackHandleId = -1
            session.hasWritten = false
            session.currentText = ""
            session.committedText = ""
            session.endEmitted = false
            session.clearPendingAudio()
        }
        session.languageType = languageType
        // eos defaults to 350 and is passed as vadSpeechEnd.
        val eos = (args["eos"] as? Number)?.toInt() ?: 350
        val request =
            AiRequest.builder()
                .param("vadOn", true)
                .param("rltSep", "")
                .param("vadLinkOn", false)
                .param("postprocOn", true)
                .param("vadThreshold", 0.1332)
                .param("vadEnergyThreshold", 9)
                .param("vadSpeechEnd", eos)
                .param("vadResponsetime", 150000)
                .param("languageType", session.languageType)
                .param("outputType", 1)
                .param("puncCache", false)
                .build()
        // The session is passed as usrContext so listener callbacks map back to it.
        val handle = AiHelper.getInst().start("e0e26945b", request, session)
        // On failure the session stays active without a handle, and a following write throws "ASR
        // handle not started".
        if (handle == null || handle.code != 0) {
            emitAsrError(instanceId, handle?.code ?: -1, "ASR start failed")
            return
        }
        session.handle = handle
        session.handleId = handle.i
        session.callbackHandleId = handle.id
        session.hasWritten = false
        session.currentText = ""
        session.committedText = ""
        session.endEmitted = false
        // activeSession is reassigned here because a release triggered by a language change can
        // clear it.
        activeSession = session
    }

    fun write(
        instanceId: String,
        chunk: ByteArray,
    ): List<Map<String, Any?>> {
        // Requires a matching session and a started handle, otherwise it throws
        // IllegalStateException.
        val session = activeSession?.takeIf { it.instanceId == instanceId } ?: throw IllegalStateException("ASR session not found")
        val handle = session.handle ?: throw IllegalStateException("ASR handle not started")
        // The pending list is cleared first so the returned list holds only events queued during
        // this call.
        session.clearPendingEvents()
        session.appendAudio(chunk)
        while (session.hasFlushableChunk(uploadChunkSize)) {
            val pcm = session.takeChunk(uploadChunkSize)
            // Only the first chunk after start is marked BEGIN; hasWritten persists across write
            // calls, so later chunks are CONTINUE.
            val status = if (!session.hasWritten) AiStatus.BEGIN else AiStatus.CONTINUE
            session.hasWritten = true
            writeAudio(session, handle, pcm, status)
        }
        return session.takePendingEvents()
    }

    fun commit(instanceId: String): List<Map<String, Any?>> {
        // Unlike write, a missing session or handle yields an empty list instead of an exception.
        val session = activeSession?.takeIf { it.instanceId == instanceId } ?: return emptyList()
        val handle = session.handle ?: return emptyList()
        session.clearPendingEvents()
        // Any buffered remainder shorter than a chunk is sent as one final data write, and it is
        // marked BEGIN if nothing was written before.
        val remaining = session.takeRemainingAudio()
        if (remaining.isNotEmpty()) {
            val status = if (!session.hasWritten) AiStatus.BEGIN else AiStatus.CONTINUE
            session.hasWritten = true
            writeAudio(session, handle, remaining, status)
        }
        // END is signalled with a single zero byte before the handle is ended.
        writeAudio(session, handle, byteArrayOf(0), AiStatus.END)
        val endRet = AiHelper.getInst().end(handle)
        if (endRet != 0) {
            emitAsrError(instanceId, endRet, "ASR end failed: $endRet")
            // Events are collected before dispose, because dispose clears activeSession and later
            // events would no longer be queued.
            val remaining = session.takePendingEvents()
            dispose(instanceId)
            return remaining
        }
        // The handle is cleared but the session stays active until dispose, stop, or an end,
        // timeout or error callback removes it.
        session.handle = null
        return session.takePendingEvents()
    }

    fun dispose(instanceId: String) {
        // Does nothing unless the id matches the active session; ending the handle ignores
        // exceptions.
        val session = activeSession?.takeIf { it.instanceId == instanceId } ?: return
        activeSession = null
        safelyEnd(session.handle, "dispose")
    }

    fun stop(instanceId: String) {
        dispose(instanceId)
    }

    private fun findSession(
        handleId: Int,
        usrContext: Any?,
    ): OfflineAsrSession? {
        // start passes the session itself as usrContext, so this is the usual match; a callback
        // of an earlier handle of a restarted session carries that handle's id and is dropped.
        if (usrContext is OfflineAsrSession) {
            return usrContext.takeIf { it.callbackHandleId == -1 || it.callbackHandleId == handleId }
        }
        // Falls back to the active session even when neither handle id matches.
        val session = activeSession ?: return null
        return session
    }

    /**
     * Returns 0 once initialized; otherwise it returns the SDK code. A failure leaves the flag
     * false, so the next call tries again.
     */
    private fun ensureEngineInitialized(): Int {
        if (engineInitialized.get()) {
            return 0
        }
        val ret = AiHelper.getInst().engineInitNoParams("e0e26945b")
        if (ret == 0) {
            engineInitialized.set(true)
        }
        return ret
    }

    private fun ensureLanguageRoute(languageType: Int) {
        val previous = currentLanguageType
        // The first call only records the language, and repeating the same language changes
        // nothing.
        if (previous != null && previous != languageType) {
            releaseRuntime("languageChanged:$previous->$languageType")
        }
        currentLanguageType = languageType
    }

    /**
     * Disposes the session, forgets the language and uninitializes the engine. The flag is cleared
     * even if engineUnInit throws.
     */
    private fun releaseRuntime(reason: String) {
        activeSession?.let { session ->
            session.instanceId?.let { dispose(it) }
        }
        activeSession = null
        currentLanguageType = null
        if (engineInitialized.get()) {
            try {
                AiHelper.getInst().engineUnInit("e0e26945b")
            } catch (e: Exception) {
                // ignored
            }
        }
        engineInitialized.set(false)
    }

    private fun safelyEnd(
        handle: AiHandle?,
        reason: String,
    ) {
        // A null handle is a no-op; the return code of end is ignored and exceptions are
        // swallowed.
        if (handle == null) return
        try {
            AiHelper.getInst().end(handle)
        } catch (e: Exception) {
            // ignored
        }
    }

    /**
     * Ends whatever session is active, regardless of its id.
     */
    private fun clearActiveSession(reason: String) {
        val session = activeSession ?: return
        activeSession = null
        safelyEnd(session.handle, "clearAll:$reason")
    }

    private fun writeAudio(
        session: OfflineAsrSession,
        handle: AiHandle,
        data: ByteArray,
        status: AiStatus,
    ) {
        // Each write is followed by a read so results are pulled right away. A failed write skips
        // the read, and errors are emitted rather than thrown, so a chunk loop keeps going.
        val holder = AiAudio.get("input").encoding(AiAudio.ENCODING_DEFAULT).data(data)
        holder.status(status)
        val request = AiRequest.builder().payload(holder.valid()).build()
        val ret = AiHelper.getInst().write(request, handle)
        if (ret != 0) {
            emitAsrError(session.instanceId, ret, "ASR write failed: $ret")
            return
        }
        val readRet = AiHelper.getInst().read("e0e26945b", handle)
        if (readRet != 0) {
            emitAsrError(session.instanceId, readRet, "ASR read failed: $readRet")
        }
    }

    private fun buildDisplayText(session: OfflineAsrSession): String {
        // No separator is inserted: committed "Hi." with current "there" gives "Hi.there".
        if (session.committedText.isBlank()) return session.currentText
        if (session.currentText.isBlank()) return session.committedText
        return session.committedText + session.currentText
    }

    private fun isDisplayAsrResponse(response: AiResponse): Boolean {
        val key = response.key ?: return false
        return when (key) {
            "pgs" -> true
            "plain" ->
                isSentenceFinalStatus(response.status) ||
                    isSessionEndStatus(response.status)
            else -> false
        }
    }

    private fun isSentenceFinalStatus(status: Int): Boolean {
        // Status 1 or the SDK's ONCE value marks a finished sentence.
        return status == 1 || status == DataStatus.ONCE.value
    }

    private fun isSessionEndStatus(status: Int): Boolean {
        // Status 2 or the SDK's END value marks the end of the session.
        return status == 2 || status == DataStatus.END.value
    }

    private fun mergeFinalText(
        currentText: String,
        plainText: String,
    ): String {
        // The plain text wins unless it is blank, already contained in the current text, or only
        // punctuation, which is appended.
        if (plainText.isBlank()) return currentText
        if (currentText.isBlank()) return plainText
        if (currentText.contains(plainText)) return currentText
        if (isPunctuationOnly(plainText)) {
            return currentText + plainText
        }
        return plainText
    }

    private fun removePlainResultMarkers(text: String): String {
        // Removes every bracketed span, for example "ok[x]" becomes "ok".
        return text.replace(Regex("""\[[^\]]*\]"""), "")
    }

    private fun isPunctuationOnly(text: String): Boolean {
        // Matches one or more characters that are all whitespace, punctuation or symbols.
        return text.matches(Regex("""^[\s\p{P}\p{S}]+$"""))
    }

    private fun emitAsrResult(
        session: OfflineAsrSession,
        text: String,
        segmentText: String,
        status: Int,
        key: String,
        rawStatus: Int,
        isLast: Boolean,
    ) {
        // Status 1 is partial, 2 is sentence final and 3 is session end; begin and end are always
        // 0.
        val event =
            mapOf(
                "event" to "asr",
                "instanceId" to session.instanceId,
                "status" to status,
                "key" to key,
                "rawStatus" to rawStatus,
                "text" to text,
                "segmentText" to segmentText,
                "isLast" to isLast,
                "isSentenceFinal" to (status == 2),
                "isSessionEnd" to (status == 3),
                "begin" to 0,
                "end" to 0,
            )
        session.addPendingEvent(event)
        emitOnMain(event)
    }

    private fun emitAsrError(
        instanceId: String,
        code: Int,
        message: String,
    ) {
        val event =
            mapOf(
                "event" to "asr",
                "instanceId" to instanceId,
                "status" to -1,
                "error" to "$code:$message",
            )
        // Errors are queued only when the active session has this id, so errors raised after
        // dispose reach only emitOnMain.
        activeSession?.takeIf { it.instanceId == instanceId }?.addPendingEvent(event)
        emitOnMain(event)
    }
}
