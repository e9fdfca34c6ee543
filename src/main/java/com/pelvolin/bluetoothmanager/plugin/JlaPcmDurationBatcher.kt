/*
 * Collects 16-bit PCM into batches of exactly targetBytes, 1280 by default. offer appends a copy
 * and returns at most one full batch, so extra full batches already buffered must be pulled with
 * pollBatch, while flush hands back whatever partial remainder is left. Every public method
 * synchronizes on the instance.
 */
package com.pelvolin.bluetoothmanager.plugin

class JlaPcmDurationBatcher(
    private val targetBytes: Int = CANONICAL_40_MS_BYTES,
) {
    init {
        require(targetBytes > 0 && targetBytes % BYTES_PER_SAMPLE == 0) {
            "PCM batch size must contain complete int16 samples"
        }
    }

    private var pending = ByteArray(0)

    @Synchronized
    fun offer(bytes: ByteArray): ByteArray? {
        // Odd-length input throws IllegalArgumentException before anything is buffered; empty
        // input just polls.
        require(bytes.size % BYTES_PER_SAMPLE == 0) {
            "PCM must contain complete int16 samples"
        }
        if (bytes.isNotEmpty()) {
            pending += bytes.copyOf()
        }
        return takeReadyBatch()
    }

    @Synchronized
    fun pollBatch(): ByteArray? = takeReadyBatch()

    @Synchronized
    fun flush(): ByteArray? {
        if (pending.isEmpty()) {
            return null
        }
        val flushed = pending.copyOf()
        pending = ByteArray(0)
        return flushed
    }

    @Synchronized
    fun clear() {
        pending = ByteArray(0)
    }

    private fun takeReadyBatch(): ByteArray? {
        if (pending.size < targetBytes) {
            return null
        }
        // Example: 3000 buffered bytes with a 1280 target returns 1280 and keeps 1720, which still
        // holds another full batch for pollBatch.
        val batch = pending.copyOfRange(0, targetBytes)
        pending = pending.copyOfRange(targetBytes, pending.size)
        return batch
    }

    private companion object {
        const val BYTES_PER_SAMPLE = 2
        const val CANONICAL_40_MS_BYTES = 1_280
    }
}
