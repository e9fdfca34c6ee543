/*
 * Writes raw PCM bytes into a WAV file under the app's files directory, rewriting the header after
 * each append so the sizes stay current. create opens a fresh timestamped file and writes an empty
 * header, append writes at the data offset, and close writes the final header once.
 */
package com.braribex.iflytek_offline_speech

import android.content.Context
import java.io.File
import java.io.RandomAccessFile
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal class OfflineTtsDebugWavSink private constructor(
    val file: File,
    private val raf: RandomAccessFile
) {
    private var dataLength = 0L
    private var closed = false

    fun append(bytes: ByteArray) {
        if (closed || bytes.isEmpty()) return
        // PCM data starts right after the 44-byte WAV header
        raf.seek(44L + dataLength)
        raf.write(bytes)
        dataLength += bytes.size
        // Rewriting the header here keeps the sizes correct even if close is never called.
        writeHeader()
    }

    fun close() {
        if (closed) return
        closed = true
        try {
            writeHeader()
        } finally {
            raf.close()
        }
    }

    // Writes the 44-byte WAV header for mono, 16-bit PCM at 24 kHz
    private fun writeHeader() {
        raf.seek(0)
        // RIFF size counts everything after its first 8 bytes, so 4800 data bytes give 36 + 4800 =
        // 4836.
        val riffSize = 36L + dataLength
        raf.writeBytes("RIFF")
        writeIntLE(riffSize.toInt())
        raf.writeBytes("WAVE")
        raf.writeBytes("fmt ")
        writeIntLE(16)
        writeShortLE(1)
        writeShortLE(1)
        writeIntLE(24000)
        // Byte rate is 24000 samples × 2 bytes per sample, which is 48000.
        writeIntLE(48000)
        writeShortLE(2)
        writeShortLE(16)
        raf.writeBytes("data")
        writeIntLE(dataLength.toInt())
    }

    private fun writeIntLE(value: Int) {
        raf.write(value and 0xff)
        raf.write((value shr 8) and 0xff)
        raf.write((value shr 16) and 0xff)
        raf.write((value shr 24) and 0xff)
    }

    private fun writeShortLE(value: Int) {
        raf.write(value and 0xff)
        raf.write((value shr 8) and 0xff)
    }

    companion object {
        fun create(context: Context, instanceId: String, tag: String): OfflineTtsDebugWavSink {
            val dir = File(context.filesDir, "offline_tts_debug").apply { mkdirs() }
            val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(Date())
            // Characters other than letters, digits, dot, underscore and dash become underscores,
            // so "a b/c" gives "a_b_c", capped at 40.
            val safeTag = tag.ifBlank { "tts" }.replace(Regex("[^A-Za-z0-9._-]"), "_").take(40)
            val file = File(dir, "${timestamp}_${instanceId}_$safeTag.wav")
            val raf = RandomAccessFile(file, "rw").apply { setLength(0) }
            return OfflineTtsDebugWavSink(file, raf).also { it.writeHeader() }
        }
    }
}
