/*
 * Runs a blocking offline text translation through AiHelper and reports each outcome as an event
 * map. translate checks the config and reuses or creates one engine handle per translate type. It
 * writes the text with the caller's userInfo as context, then waits up to 1.5 s on the session's
 * latch. Listener callbacks match that context back to the single active session, append the
 * decoded output and finish the session, which releases the waiting caller. Every result or error
 * map is pushed through emitOnMain and may also be queued on the session, so translate can return
 * the events gathered for that call.
 */
package com.braribex.iflytek_offline_speech

import com.iflytek.aikit.core.AeeEvent
import com.iflytek.aikit.core.AiHandle
import com.iflytek.aikit.core.AiHelper
import com.iflytek.aikit.core.AiListener
import com.iflytek.aikit.core.AiRequest
import com.iflytek.aikit.core.AiResponse
import com.iflytek.aikit.core.AiText
import java.nio.charset.Charset
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * emitOnMain receives every result and error map. resourceDirProvider is read on each translate
 * call but only used when the engine still needs initializing.
 */
class OfflineTranslateAbility(
    private val emitOnMain: (Map<String, Any>) -> Unit,
    private val resourceDirProvider: () -> String,
) {
    private companion object {
        private const val TAG = "OfflineAeeManager"
    }

    /**
     * Set only after engineInit returns 0, and cleared again by resetHandle.
     */
    private val engineInitialized = AtomicBoolean(false)
    /**
     * currentHandle and currentRouteType are stored together, only when start succeeds, and are
     * cleared together by resetHandle.
     */
    @Volatile private var currentHandle: AiHandle? = null
    @Volatile private var currentRouteType: String? = null
    /**
     * At most one session is tracked; a new translate call finishes the previous one before
     * replacing it.
     */
    @Volatile private var activeSession: TranslateSession? = null

    private val listener = object : AiListener {
        // Callbacks after a session has finished find no active session, so they are only logged.
        override fun onResult(handle: Int, outputData: List<AiResponse>?, usrContext: Any?) {
            val session = findSession(handle, usrContext)
            val charset = session?.resultCharset() ?: Charsets.UTF_8
            OfflineAeeLog.dumpResponses("Translate onResult", handle, outputData, charset, usrContext)

            if (session == null) {
                return
            }
            // Records the handle number reported by this callback on the matched session.
            session.handleId = handle

            outputData?.forEach { response ->
                val bytes = response.value ?: return@forEach
                val data = try {
                    String(bytes, charset)
                } catch (e: Exception) {
                    String(bytes, Charsets.UTF_8)
                }
                if (data.isNotEmpty()) {
                    session.result.append(data)
                }
            }

            // The first callback that leaves any text in the result emits it as final and ends the
            // request, so later output for the same request is dropped.
            if (session.result.isNotEmpty()) {
                emitTranslateResult(session, true)
                finishRequest(session)
            }
        }

        override fun onEvent(handle: Int, event: Int, eventData: List<AiResponse>?, usrContext: Any?) {
            val session = findSession(handle, usrContext)
            val charset = session?.resultCharset() ?: Charsets.UTF_8
            OfflineAeeLog.dumpResponses("Translate onEvent ${OfflineAeeLog.eventName(event)}", handle, eventData, charset, usrContext)

            if (session == null) {
                return
            }

            // Events other than END, TIMEOUT and UNKNOWN are only logged and leave the session
            // waiting.
            when (event) {
                AeeEvent.AEE_EVENT_END.value -> {
                    if (session.result.isNotEmpty()) {
                        emitTranslateResult(session, true)
                    }
                    // An END with no collected text finishes the request without emitting
                    // anything, so translate returns an empty list.
                    finishRequest(session)
                }
                AeeEvent.AEE_EVENT_TIMEOUT.value -> {
                    emitTranslateError(session.instanceId, session.userInfo, event, "Translate event timeout")
                    finishRequest(session)
                }
                AeeEvent.AEE_EVENT_UNKNOWN.value -> {
                    emitTranslateError(session.instanceId, session.userInfo, event, "Translate event unknown error")
                    finishRequest(session)
                }
            }
        }

        // Errors whose context matches no active session are dropped.
        override fun onError(handle: Int, err: Int, msg: String?, usrContext: Any?) {
            val session = findSession(handle, usrContext)
            if (session != null) {
                emitTranslateError(session.instanceId, session.userInfo, err, msg ?: "Translate failed")
                finishRequest(session)
            }
        }
    }

    val sessionCount: Int get() = if (activeSession != null) 1 else 0

    /**
     * The listener is registered under the same id string used for engineInit, start and
     * engineUnInit.
     */
    fun register() {
        AiHelper.getInst().registerListener("ed4f63e83", listener)
    }

    fun release() {
        releaseRuntime("release")
    }

    /**
     * Blocks the calling thread until the request finishes or the wait times out, then returns the
     * events queued on this call's session. A timed-out call returns whatever was queued so far,
     * possibly nothing.
     */
    fun translate(instanceId: String, config: Map<String, Any?>): List<Map<String, Any>> {
        val translateType = config["translateType"] as? String
            ?: throw IllegalArgumentException("translateType is required")
        val text = config["text"] as? String ?: ""
        // A missing or blank userInfo falls back to the instance id.
        val userInfo = (config["userInfo"] as? String)?.takeIf { it.isNotBlank() } ?: instanceId
        val resourceDir = resourceDirProvider()

        // Here the error joins the returned list only if an already active session shares this
        // instanceId or userInfo, and that session's queue is drained by this return.
        if (text.isBlank()) {
            emitTranslateError(instanceId, userInfo, -1, "Translate text is empty")
            return activeSession?.takePendingEvents() ?: emptyList()
        }

        val handle = ensureTranslateHandle(translateType, resourceDir)
        // A null handle means engine initialization failed. A non-zero code means start failed,
        // and that handle is not stored.
        if (handle == null || handle.code != 0) {
            emitTranslateError(instanceId, userInfo, handle?.code ?: -1, "Translate handle is unavailable")
            return activeSession?.takePendingEvents() ?: emptyList()
        }

        // Finishing the old session releases any caller still waiting on its latch before the new
        // session takes over.
        val oldSession = activeSession
        if (oldSession != null) {
            finishRequest(oldSession)
        }

        val session = TranslateSession(
            instanceId = instanceId,
            handleId = handle.i,
            callbackHandleId = handle.id,
            sourceText = text,
            from = config["from"] as? String ?: "",
            to = config["to"] as? String ?: "",
            translateType = translateType,
            userInfo = userInfo,
        )
        activeSession = session
        session.clearPendingEvents()

        val payload = AiText.get("txt")
            .encoding(AiText.ENCODING_UTF8)
            .compress(AiText.COMPRESS_RAW)
            .format(AiText.FORMAT_PLAIN)
            .data(text)
            .once()
            .valid()

        val request = AiRequest.builder()
            .payload(payload)
            .build()

        // The session itself travels as the callback context, which is how findSession ties
        // callbacks to this request and not to a later one of the same userInfo.
        val ret = AiHelper.getInst().write(request, handle, session)
        if (ret != 0) {
            // activeSession is cleared before the error is emitted, so the error is not queued and
            // the returned list normally holds nothing from this call.
            activeSession = null
            emitTranslateError(instanceId, userInfo, ret, "Translate write failed: $ret")
            resetHandle("writeFailed:$instanceId")
            return session.takePendingEvents()
        }

        // If the wait times out, the session stays active until a later translate, release or
        // matching callback finishes it.
        session.awaitResult()
        return session.takePendingEvents()
    }

    /**
     * The error is queued only on an active session that matches by instanceId or by userInfo; it
     * is always emitted.
     */
    private fun emitTranslateError(instanceId: String, userInfo: String, errorCode: Int, message: String) {
        val event = mapOf(
            "event" to "translate",
            "instanceId" to instanceId,
            "userInfo" to userInfo,
            "error" to "$errorCode:$message",
        )
        val session = activeSession
        if (session != null && (session.instanceId == instanceId || session.userInfo == userInfo)) {
            session.addPendingEvent(event)
        }
        emitOnMain(event)
    }

    /**
     * status is 2 for a final result and 1 otherwise; every call here passes true.
     */
    private fun emitTranslateResult(session: TranslateSession, isFinal: Boolean) {
        val event = mapOf(
            "event" to "translate",
            "instanceId" to session.instanceId,
            "sourceText" to session.sourceText,
            "translatedText" to session.result.toString(),
            "from" to session.from,
            "to" to session.to,
            "status" to if (isFinal) 2 else 1,
            "userInfo" to session.userInfo,
        )
        session.addPendingEvent(event)
        emitOnMain(event)
    }

    /**
     * Not locked itself; it is only reached from inside the synchronized block of
     * ensureTranslateHandle.
     */
    private fun ensureEngineInitialized(resourceDir: String): Int {
        if (engineInitialized.get()) {
            return 0
        }
        val keyEngineParam = AiRequest.builder()
            .param("res_dir", resourceDir)
            .build()
        val code = AiHelper.getInst().engineInit("ed4f63e83", keyEngineParam)
        if (code == 0) {
            engineInitialized.set(true)
        }
        return code
    }

    private fun ensureTranslateHandle(type: String, resourceDir: String): AiHandle? {
        // Serializes handle creation and route switches between concurrent translate calls.
        synchronized(this) {
            val existing = currentHandle
            if (existing != null && currentRouteType == type && existing.code == 0) {
                return existing
            }

            // Switching type goes through resetHandle, which also uninitializes the engine, so
            // engineInit runs again with the current resource directory.
            if (existing != null || currentRouteType != null) {
                resetHandle("routeChanged:$type")
            }

            val initCode = ensureEngineInitialized(resourceDir)
            if (initCode != 0) {
                return null
            }

            val requestParam = AiRequest.builder()
                .param("params", "type=$type")
                .param("translateType", type)
                .build()
            val handle = AiHelper.getInst().start("ed4f63e83", requestParam, null)
            if (handle != null && handle.code == 0) {
                currentHandle = handle
                currentRouteType = type
            }
            return handle
        }
    }

    /**
     * A session context matches only while it is the active one. Other contexts match by trimmed
     * text. For example, a context of " abc " matches a session whose userInfo is "abc", and a
     * non-blank context that differs yields null.
     */
    private fun findSession(handle: Int, usrContext: Any?): TranslateSession? {
        if (usrContext is TranslateSession) return usrContext.takeIf { it === activeSession }
        val userInfo = usrContext?.toString()?.trim()
        val session = activeSession ?: return null
        if (!userInfo.isNullOrBlank()) {
            return if (session.userInfo == userInfo) session else null
        }
        // Without a usrContext the active session is used regardless of the handle.
        return session
    }

    /**
     * markFinished lets only the first caller count down the latch. activeSession is cleared only
     * if it still holds the same userInfo, so a newer session is left in place.
     */
    private fun finishRequest(session: TranslateSession?) {
        if (session == null || !session.markFinished()) {
            return
        }
        session.signalFinished()
        if (activeSession?.userInfo == session.userInfo) {
            activeSession = null
        }
    }

    private fun releaseRuntime(reason: String) {
        activeSession = null
        resetHandle(reason)
    }

    /**
     * Failures from end are swallowed. The finally block still clears all state and uninitializes
     * the engine, so the next call rebuilds both.
     */
    private fun resetHandle(reason: String) {
        try {
            currentHandle?.let { handle ->
                AiHelper.getInst().end(handle)
            }
        } catch (e: Exception) {
        } finally {
            currentHandle = null
            currentRouteType = null
            // A caller still waiting on the session is released at once.
            activeSession?.let { finishRequest(it) }
            activeSession = null
            if (engineInitialized.get()) {
                try {
                    AiHelper.getInst().engineUnInit("ed4f63e83")
                } catch (e: Exception) {
                }
            }
            engineInitialized.set(false)
        }
    }

    /**
     * Holds one request's text, language fields, accumulated output and queued events, plus a
     * one-shot latch that the waiting translate call blocks on.
     */
    data class TranslateSession(
        val instanceId: String,
        var handleId: Int = -1,
        var callbackHandleId: Int = -1,
        val sourceText: String,
        val from: String,
        val to: String,
        val translateType: String,
        val userInfo: String,
        val result: StringBuilder = StringBuilder(),
    ) {
        @Volatile private var finished = false
        private val pendingEvents = Collections.synchronizedList(mutableListOf<Map<String, Any>>())
        private val completionLatch = CountDownLatch(1)

        private fun isTargetChinese(): Boolean {
            val normalizedTo = normalizeLanguageCode(to)
            val target = normalizedTo.ifBlank {
                normalizeLanguageCode(translateType.takeLast(2))
            }
            return target == "cn" || target == "zh"
        }

        fun resultCharset(): Charset {
            return Charsets.UTF_8
        }

        /**
         * Strips separators and lowercases, so "zh_CN" becomes "zhcn" and then maps to "cn".
         */
        private fun normalizeLanguageCode(value: String): String {
            return value.trim().lowercase().replace("_", "").replace("-", "").let {
                when (it) {
                    "cmn", "zhcn", "zhhans" -> "cn"
                    else -> it
                }
            }
        }

        fun addPendingEvent(event: Map<String, Any>) {
            pendingEvents.add(event)
        }

        fun clearPendingEvents() {
            pendingEvents.clear()
        }

        /**
         * Takes a snapshot and then clears the queue, so each event is returned at most once.
         */
        fun takePendingEvents(): List<Map<String, Any>> = synchronized(pendingEvents) {
            val copy = pendingEvents.toList()
            pendingEvents.clear()
            copy
        }

        fun markFinished(): Boolean {
            if (finished) return false
            finished = true
            return true
        }

        /**
         * The result of await is ignored, so a timeout looks the same to the caller as a finished
         * request.
         */
        fun awaitResult(timeoutMs: Long = 1500) {
            completionLatch.await(timeoutMs, TimeUnit.MILLISECONDS)
        }

        fun signalFinished() {
            completionLatch.countDown()
        }
    }
}
