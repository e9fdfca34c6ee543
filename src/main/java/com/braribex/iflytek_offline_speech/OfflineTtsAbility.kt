/*
 * Drives offline text-to-speech through the AiHelper engine and reports every outcome as an event
 * map. start builds a TtsProfile from a config map and gets an engine handle for it, initializing
 * the engine and caching the handle under the profile key. It then registers a TtsSession under
 * the handle's id and writes the text. The listener receives audio chunks and events for that id,
 * feeds each chunk to the session's debug WAV sink and to emitOnMain, and removes the session on
 * end, timeout or error. currentHandle, currentProfileKey, sessions and engineInitialized are
 * shared between calls and callbacks, and resetHandle clears them together.
 */
package com.braribex.iflytek_offline_speech

import android.content.Context

import com.iflytek.aikit.core.AeeEvent
import com.iflytek.aikit.core.AiHandle
import com.iflytek.aikit.core.AiHelper
import com.iflytek.aikit.core.AiListener
import com.iflytek.aikit.core.AiRequest
import com.iflytek.aikit.core.AiResponse
import com.iflytek.aikit.core.AiText

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Results and failures leave this class only through emitOnMain, each as a map whose "event" entry
 * is "tts".
 */
internal class OfflineTtsAbility(
    private val context: Context,
    private val emitOnMain: (Map<String, Any?>) -> Unit
) {
    data class TtsProfile(
        val voice: String,
        val language: Int,
        val encoding: String,
        val pitch: Int,
        val volume: Int,
        val speed: Int
    ) {
        /**
         * Identity used to decide whether a cached handle can be reused; the start defaults give
         * "yezi|1|UTF-8|50|50|50", and changing any single field produces a different key.
         */
        fun key(): String =
            "$voice|$language|$encoding|$pitch|$volume|$speed"
    }

    /**
     * engineHandleId and callbackHandleId are copied from AiHandle.i and AiHandle.id; only
     * callbackHandleId is used as the key into sessions.
     */
    data class TtsSession(
        val instanceId: String,
        val engineHandleId: Int,
        val callbackHandleId: Int,
        val tag: String,
        val text: String,
        val debugWavSink: OfflineTtsDebugWavSink
    )

    @Volatile
    private var currentHandle: AiHandle? = null

    @Volatile
    private var currentProfileKey: String? = null

    /**
     * Keyed by the handle id passed to listener callbacks, so each callback finds its session by
     * handleID alone.
     */
    private val sessions = ConcurrentHashMap<Int, TtsSession>()
    /**
     * Set only after a successful engine init and cleared in resetHandle, so a failed init is
     * retried on the next handle request.
     */
    private val engineInitialized = AtomicBoolean(false)

    private val listener = object : AiListener {
        override fun onResult(handleID: Int, outputData: MutableList<AiResponse>?, usrContext: Any?) {
            val session = sessions[handleID]
            OfflineAeeLog.dumpResponses("TTS onResult", handleID, outputData, Charsets.UTF_8, usrContext)
            // Callbacks for ids with no registered session, such as ones arriving after stop or
            // reset, are logged above and otherwise ignored.
            if (session == null) {
                return
            }
            (outputData ?: emptyList()).forEach { response: AiResponse ->
                if (OfflineAeeLog.isTextResponse(response) || OfflineAeeLog.isProgressResponse(response)) {
                    return@forEach
                }

                val audio = response.value ?: return@forEach
                session.debugWavSink.append(audio)
                emitTtsResult(session, audio, false)
            }
        }

        override fun onError(handleID: Int, err: Int, msg: String?, usrContext: Any?) {
            // The session is removed before the reset, so the error is reported once; an unknown
            // id is reported with empty instanceId and tag.
            val session = sessions.remove(handleID)
            session?.debugWavSink?.close()
            emitTtsError(session?.instanceId ?: "", session?.tag ?: "", err, msg ?: "TTS failed")
            resetHandle("onError")
        }

        override fun onEvent(handleID: Int, event: Int, eventData: MutableList<AiResponse>?, usrContext: Any?) {
            val session = sessions[handleID]
            OfflineAeeLog.dumpResponses("TTS onEvent ${OfflineAeeLog.eventName(event)}", handleID, eventData, Charsets.UTF_8, usrContext)
            if (session == null) {
                return
            }
            when (event) {
                // Normal completion emits a final status 2 map with null audio and keeps the
                // handle and engine, so a later start with the same profile key can reuse them.
                AeeEvent.AEE_EVENT_END.value -> {
                    emitTtsResult(session, null, true)
                    finishRequest(session)
                }

                // Timeout and unknown events report the event number itself as the error code and
                // tear down the handle and engine.
                AeeEvent.AEE_EVENT_TIMEOUT.value -> {
                    emitTtsError(session.instanceId, session.tag, event, "TTS event timeout")
                    finishRequest(session, stopEngine = true)
                }

                AeeEvent.AEE_EVENT_UNKNOWN.value -> {
                    emitTtsError(session.instanceId, session.tag, event, "TTS event unknown error")
                    finishRequest(session, stopEngine = true)
                }

                else -> Unit
            }
        }
    }

    fun register() {
        // Routes this ability's engine callbacks to listener; sessions only finish through those
        // callbacks, stop or a reset.
        AiHelper.getInst().registerListener("e09712bcb", listener)
    }

    fun release() {
        releaseRuntime("release")
    }

    fun start(instanceId: String, config: Map<String, Any?>) {
        val tag = config["tag"] as? String ?: ""
        val text = config["text"] as? String ?: ""
        // Missing or wrongly typed entries fall back to defaults; numbers of any Number type are
        // truncated with toInt, so 1.9 becomes 1.
        val profile = TtsProfile(
            voice = config["voice"] as? String ?: "yezi",
            language = (config["language"] as? Number)?.toInt() ?: 1,
            encoding = config["encoding"] as? String ?: "UTF-8",
            pitch = (config["pitch"] as? Number)?.toInt() ?: 50,
            volume = (config["volume"] as? Number)?.toInt() ?: 50,
            speed = (config["speed"] as? Number)?.toInt() ?: 50
        )


        // Rejected before any engine work, with code -1, producing "error" = "-1:TTS text is
        // empty".
        if (text.isBlank()) {
            emitTtsError(instanceId, tag, -1, "TTS text is empty")
            return
        }

        // Closes all open sinks, clears sessions and ends the handle, leaving one active synthesis
        // at a time.
        releaseRuntime("beforeStart:$instanceId")
        sessions.values.firstOrNull()?.let { session ->
            stop(session.instanceId)
        }

        val handle = ensureTtsHandle(profile)
        // A handle that exists but has a nonzero code is reported with that code; a null handle is
        // reported as -1.
        if (handle == null || handle.code != 0) {
            emitTtsError(instanceId, tag, handle?.code ?: -1, "TTS handle is unavailable")
            return
        }

        val session = TtsSession(
            instanceId = instanceId,
            engineHandleId = handle.i,
            callbackHandleId = handle.id,
            tag = tag,
            text = text,
            debugWavSink = OfflineTtsDebugWavSink.create(context, instanceId, tag)
        )

        // The session must be registered before write so that callbacks fired during or right
        // after the write can find it.
        sessions[handle.id] = session
        val textInput = AiText.get("text").data(text).valid()
        val request = AiRequest.builder().payload(textInput).build()
        val writeCode = AiHelper.getInst().write(request, handle)

        // On a failed write the registration is undone and the sink closed before the reset, so no
        // partial session is left behind.
        if (writeCode != 0) {
            sessions.remove(handle.id)
            session.debugWavSink.close()
            emitTtsError(instanceId, tag, writeCode, "TTS write failed: $writeCode")
            resetHandle("writeFailed:$instanceId")
        }
    }

    fun stop(instanceId: String) {
        // Linear search by instanceId; stopping an unknown or already finished instance does
        // nothing.
        val session = sessions.values.firstOrNull { it.instanceId == instanceId } ?: return
        finishRequest(session, stopEngine = true)
    }

    val sessionCount: Int
        get() = sessions.size

    private fun ensureEngineInitialized(): Int {
        if (engineInitialized.get()) {
            return 0
        }
        val code = AiHelper.getInst().engineInitNoParams("e09712bcb")
        if (code == 0) {
            engineInitialized.set(true)
        }
        return code
    }

    private fun ensureTtsHandle(profile: TtsProfile): AiHandle? {
        // Locks on this so concurrent starts cannot both reset and create handles; the reuse check
        // needs a matching key and a zero code.
        synchronized(this) {
            val profileKey = profile.key()
            val existing = currentHandle
            if (existing != null && currentProfileKey == profileKey && existing.code == 0) {
                return existing
            }

            // A stale or mismatched handle is ended and the engine uninitialized before a fresh
            // init, so parameters from the old profile are not carried over.
            if (currentHandle != null || currentProfileKey != null) {
                resetHandle("profileChanged:$profileKey")
            }

            val engineCode = ensureEngineInitialized()
            if (engineCode != 0) {
                return null
            }

            val auth = AiRequest.builder()
                .param("vcn", profile.voice)
                .param("language", profile.language)
                .param("textEncoding", profile.encoding)
                .param("pitch", profile.pitch)
                .param("volume", profile.volume)
                .param("reg", 0)
                .param("rdn", 0)
                .param("speed", profile.speed)
                .build()
            val handle = AiHelper.getInst().start("e09712bcb", auth, null)
            // A failed handle is returned but not cached, letting start report its code while
            // currentHandle stays null.
            if (handle == null || handle.code != 0) {
                return handle
            }

            currentHandle = handle
            currentProfileKey = profileKey
            return handle
        }
    }

    private fun emitTtsResult(session: TtsSession, audio: ByteArray?, isComplete: Boolean) {
        emitOnMain(
            mapOf(
                "event" to "tts",
                "instanceId" to session.instanceId,
                "status" to if (isComplete) 2 else 1,
                "audio" to audio,
                "isComplete" to isComplete,
                "tag" to session.tag,
                "sampleRate" to 24000,
                "channels" to 1,
                "bitsPerSample" to 16,
                "debugAudioPath" to session.debugWavSink.file.absolutePath
            )
        )
    }

    private fun emitTtsError(instanceId: String, tag: String, code: Int, message: String) {
        emitOnMain(
            mapOf(
                "event" to "tts",
                "instanceId" to instanceId,
                "tag" to tag,
                "status" to -1,
                "error" to "$code:$message"
            )
        )
    }

    private fun finishRequest(session: TtsSession?, stopEngine: Boolean = false) {
        if (session == null) {
            return
        }

        // Removal uses callbackHandleId, matching the key that start used when registering the
        // session.
        sessions.remove(session.callbackHandleId)
        session.debugWavSink.close()
        // Only timeout, unknown-event and explicit stop paths tear down the handle; normal
        // completion leaves it cached.
        if (stopEngine) {
            resetHandle("finishRequest:${session.instanceId}")
        }
    }

    private fun releaseRuntime(reason: String) {
        sessions.values.forEach { session ->
            session.debugWavSink.close()
        }
        sessions.clear()
        resetHandle(reason)
    }

    // Ends the current handle, drops all sessions and uninitializes the engine.
    private fun resetHandle(reason: String) {
        val handle = currentHandle
        // Errors from end are swallowed and the finally block still clears all state, so a failing
        // end cannot leave a half-reset handle.
        try {
            if (handle != null) {
                AiHelper.getInst().end(handle)
            }
        } catch (_: Exception) {
        } finally {
            sessions.values.forEach { session -> session.debugWavSink.close() }
            currentHandle = null
            currentProfileKey = null
            sessions.clear()
            // Uninit runs only when init succeeded, and the flag is cleared even if engineUnInit
            // throws.
            if (engineInitialized.get()) {
                try {
                    AiHelper.getInst().engineUnInit("e09712bcb")
                } catch (_: Exception) {
                }
                engineInitialized.set(false)
            }
        }
    }

    private companion object {
        const val TAG = "OfflineAeeManager"
    }
}
