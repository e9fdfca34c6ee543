/*
 * Inspection helpers for AIKit AiResponse lists: they classify a response as text, progress or
 * audio from its type name and key, decode its raw bytes as text, a little-endian Int or a
 * one-byte Boolean, and name event codes. dumpResponses ties these together, walking each
 * response, skipping text decoding for audio ones and deriving int, bool and hex views of the
 * value. The functions keep no state.
 */
package com.braribex.iflytek_offline_speech

import com.iflytek.aikit.core.AeeEvent
import com.iflytek.aikit.core.AiResponse
import java.nio.charset.Charset

object OfflineAeeLog {

    private const val TAG = "OfflineAeeManager"

    /** Returns a short hex preview of the byte array, limited to [maxBytes]. */
    private fun ByteArray.hexPreview(maxBytes: Int = 64): String {
        if (isEmpty()) return "<empty>"
        val limit = minOf(size, maxBytes)
        // Masking with 0xFF turns a signed byte such as -1 into 255, so it prints "FF" rather than
        // "FFFFFFFF"; a 100-byte array shows 64 pairs followed by " ...(100 bytes)".
        val head = take(limit).joinToString(separator = " ") { "%02X".format(it.toInt() and 0xFF) }
        return if (size > limit) "$head ...(${size} bytes)" else head
    }

    /** Decodes a little-endian integer from the byte array (up to 4 bytes). */
    private fun ByteArray.decodeIntValue(): Int? {
        // Only 1 to 4 bytes fit in an Int, so anything else returns null.
        if (isEmpty() || size > 4) return null
        var result = 0
        for (index in indices) {
            // The byte at index i is shifted left by 8*i, so [0x01, 0x02] gives 0x0201 = 513, and
            // four bytes with the top bit set give a negative Int.
            result = result or ((this[index].toInt() and 0xFF) shl (index * 8))
        }
        return result
    }

    /** Decodes a boolean from a single byte (0 = false). */
    private fun ByteArray.decodeBoolValue(): Boolean? {
        // Only an exactly one-byte value qualifies, and any nonzero byte counts as true.
        if (size != 1) return null
        return this[0].toInt() != 0
    }

    /** Decodes response bytes as text using the given charset, with fallback to UTF-8. */
    fun decodeResponseText(response: AiResponse, charset: Charset): String {
        val value = response.value
        if (value == null || value.isEmpty()) return ""
        return try {
            // Only trailing NUL padding is trimmed, so NULs inside the text stay; if decoding
            // throws, UTF-8 is tried next and "" is the last resort.
            String(value, charset).trimEnd('\u0000')
        } catch (e: Exception) {
            try {
                String(value, Charsets.UTF_8).trimEnd('\u0000')
            } catch (ignored: Exception) {
                ""
            }
        }
    }

    /** Describes a user context object (e.g. [OfflineAsrSession]) as a short string. */
    fun describeUserContext(context: Any?): String {
        return when (context) {
            null -> "<null>"
            is OfflineAsrSession -> "AsrSession(instance=${context.instanceId}, handle=${context.handleId}, languageType=${context.languageType})"
            else -> "${context.javaClass.simpleName}@${Integer.toHexString(System.identityHashCode(context))}"
        }
    }

    /** Walks the AI responses and decodes each one for debugging; nothing is emitted. */
    fun dumpResponses(
        stage: String,
        handleId: Int,
        responses: List<AiResponse>?,
        charset: Charset,
        usrContext: Any?,
    ) {
        if (responses.isNullOrEmpty()) {
            describeUserContext(usrContext)
            return
        }
        describeUserContext(usrContext)
        for (response in responses) {
            val value = response.value
            // Audio payloads are raw samples, so they are not decoded as text.
            val text = if (isAudioResponse(response)) "" else decodeResponseText(response, charset)
            // These show "<n/a>" when the value is null or its length does not fit the decoder.
            val intValue = value?.decodeIntValue() ?: "<n/a>"
            val boolValue = value?.decodeBoolValue() ?: "<n/a>"
        }
    }

    /** Returns a readable name for an AEE event code. */
    fun eventName(event: Int): String = when (event) {
        AeeEvent.AEE_EVENT_UNKNOWN.value -> "UNKNOWN"
        AeeEvent.AEE_EVENT_START.value -> "START"
        AeeEvent.AEE_EVENT_END.value -> "END"
        AeeEvent.AEE_EVENT_TIMEOUT.value -> "TIMEOUT"
        AeeEvent.AEE_EVENT_PROGRESS.value -> "PROGRESS"
        else -> "UNRECOGNIZED"
    }

    /** True if the response is text content. */
    fun isTextResponse(response: AiResponse): Boolean {
        val typeName = response.type?.name ?: ""
        val key = response.key ?: ""
        // All matches are case-sensitive substrings, so a key "context" counts as text because it
        // contains "text", and a key spelled "TEXT" does not.
        return typeName.contains("TEXT") ||
            key.contains("plain") ||
            key.contains("text") ||
            key == "trans_result" ||
            key == "dst" ||
            key == "result"
    }

    /** True if the response is progress information. */
    fun isProgressResponse(response: AiResponse): Boolean {
        val key = response.key ?: ""
        // The contains check already covers both exact keys, so any key holding "progress"
        // matches.
        return key == "progress_pos" || key == "progress_len" || key.contains("progress")
    }

    /** True if the response is audio content. */
    fun isAudioResponse(response: AiResponse): Boolean {
        val typeName = response.type?.name ?: ""
        val key = response.key ?: ""
        // A key such as "audio_text" passes both this check and isTextResponse; dumpResponses
        // tests only for audio.
        return typeName.contains("AUDIO") || key.contains("audio") || key.contains("wav") || key.contains("pcm")
    }
}
