/*
 * Holds the per-instance state of one offline speech recognition session: the engine handle, the
 * language type, the recognized text and two buffers. Audio bytes build up in a growable buffer
 * and are drained in fixed-size chunks, with the leftover tail taken at the end. Events queue in a
 * list and are handed out as a snapshot. Finished sentences fold into committedText through
 * commitCurrentSentence.
 */
package com.braribex.iflytek_offline_speech

import com.iflytek.aikit.core.AiHandle
import java.io.ByteArrayOutputStream
import java.nio.charset.Charset
import java.util.Collections

internal data class OfflineAsrSession(
    val instanceId: String,
    var handleId: Int = -1,
    var callbackHandleId: Int = -1,
    var handle: AiHandle? = null,
    var languageType: Int = 0,
    var hasWritten: Boolean = false,
    var currentText: String = "",
    var committedText: String = "",
    var endEmitted: Boolean = false,
) {
    private val pendingEvents = Collections.synchronizedList(mutableListOf<Map<String, Any?>>())
    private val pendingAudio = ByteArrayOutputStream()

    fun addPendingEvent(event: Map<String, Any?>) {
        pendingEvents.add(event)
    }

    fun takePendingEvents(): List<Map<String, Any?>> = synchronized(pendingEvents) {
        val events = pendingEvents.toList()
        pendingEvents.clear()
        events
    }

    fun clearPendingEvents() {
        pendingEvents.clear()
    }

    fun appendAudio(data: ByteArray) {
        if (data.isNotEmpty()) {
            pendingAudio.write(data)
        }
    }

    fun hasFlushableChunk(chunkSize: Int): Boolean {
        return pendingAudio.size() >= chunkSize
    }

    fun takeChunk(chunkSize: Int): ByteArray {
        val bytes = pendingAudio.toByteArray()
        // copyOfRange throws if fewer than chunkSize bytes are buffered, so check
        // hasFlushableChunk before calling this.
        val chunk = bytes.copyOfRange(0, chunkSize)
        pendingAudio.reset()
        // With 1000 bytes buffered and chunkSize 640, the first 640 are returned and the other 360
        // are written back to start the next chunk.
        if (bytes.size > chunkSize) {
            pendingAudio.write(bytes, chunkSize, bytes.size - chunkSize)
        }
        return chunk
    }

    fun takeRemainingAudio(): ByteArray {
        val bytes = pendingAudio.toByteArray()
        pendingAudio.reset()
        return bytes
    }

    fun clearPendingAudio() {
        pendingAudio.reset()
    }

    fun asrCharset(): Charset {
        // A languageType of 0 selects GBK; any other value selects UTF-8.
        return if (languageType == 0) Charset.forName("GBK") else Charsets.UTF_8
    }

    // Appends the finished sentence to the committed text unless it is already part of it.
    fun commitCurrentSentence(finalText: String) {
        // A blank final text only clears currentText and leaves committedText unchanged.
        if (finalText.isBlank()) {
            currentText = ""
            return
        }
        committedText = if (committedText.isBlank()) {
            finalText
        } else if (committedText.contains(finalText)) {
            committedText
        } else {
            committedText + finalText
        }
        currentText = ""
    }
}
