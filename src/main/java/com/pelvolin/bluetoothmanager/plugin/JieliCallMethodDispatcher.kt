/*
 * Checks Jieli call method calls by name and argument map, forwards them to a
 * JieliCallMethodTarget and reports its integer result through a completion callback. dispatch
 * claims only the five names in CALL_METHODS and requires the arguments to be a map.
 * dispatchKnownMethod then parses the shared session id and generation before each method's own
 * fields. Any missing, mistyped or out-of-range argument yields -6 without calling the target.
 */
package com.pelvolin.bluetoothmanager.plugin

internal class JieliCallMethodDispatcher(private val target: JieliCallMethodTarget) {
    fun dispatch(
        method: String,
        arguments: Any?,
        complete: (Int) -> Unit,
    ): Boolean {
        // Returning false leaves the name unclaimed, and complete is not called.
        if (method !in CALL_METHODS) return false
        // A non-map argument still counts as handled: complete receives -6 and true is returned.
        val args = arguments as? Map<*, *> ?: return complete(JieliCallCodecResult.INVALID_PAYLOAD).let { true }
        complete(dispatchKnownMethod(method, args))
        return true
    }

    private fun dispatchKnownMethod(method: String, args: Map<*, *>): Int {
        val identity = parseIdentity(args) ?: return JieliCallCodecResult.INVALID_PAYLOAD
        val (sessionId, generation) = identity
        return when (method) {
            WRITE_TTS_PCM -> {
                val source = intArgument(args, "source") ?: return JieliCallCodecResult.INVALID_PAYLOAD
                val utteranceId = nonBlankString(args, "utteranceId") ?: return JieliCallCodecResult.INVALID_PAYLOAD
                val sequence = intArgument(args, "sequence") ?: return JieliCallCodecResult.INVALID_PAYLOAD
                // Negative sequences are rejected, and zero is allowed.
                if (sequence < 0) return JieliCallCodecResult.INVALID_PAYLOAD
                val isFinal = args["isFinal"] as? Boolean ?: return JieliCallCodecResult.INVALID_PAYLOAD
                val bytes = args["bytes"] as? ByteArray ?: return JieliCallCodecResult.INVALID_PAYLOAD
                // PCM must have an even byte count, so a 3-byte array gives -6.
                if (bytes.size % 2 != 0) return JieliCallCodecResult.INVALID_PAYLOAD
                // The target receives a copy of the bytes, so later changes to the caller's array
                // do not reach it.
                target.writeCallTtsPcm(
                    sessionId = sessionId,
                    generation = generation,
                    source = source,
                    utteranceId = utteranceId,
                    sequence = sequence,
                    isFinal = isFinal,
                    pcm = bytes.copyOf(),
                )
            }
            FINISH_UTTERANCE -> {
                val source = intArgument(args, "source") ?: return JieliCallCodecResult.INVALID_PAYLOAD
                val utteranceId = nonBlankString(args, "utteranceId") ?: return JieliCallCodecResult.INVALID_PAYLOAD
                target.finishCallTtsUtterance(
                    sessionId = sessionId,
                    generation = generation,
                    source = source,
                    utteranceId = utteranceId,
                )
            }
            CLOSE_DECODER -> target.closeCallDecoderInput(sessionId, generation)
            DRAIN_AUDIO -> target.drainCallAudio(sessionId, generation)
            FLUSH_AUDIO -> target.flushCallAudio(sessionId, generation)
            else -> JieliCallCodecResult.INVALID_PAYLOAD
        }
    }

    private fun parseIdentity(args: Map<*, *>): CallIdentity? {
        val sessionId = nonBlankString(args, "sessionId") ?: return null
        // Only Byte, Short, Int or Long values pass, so a generation of 3.0 (a Double) is rejected
        // even though it is whole.
        val generation = integralLong(args["generation"] as? Number ?: return null) ?: return null
        if (generation < 0) return null
        return CallIdentity(sessionId, generation)
    }

    private fun intArgument(args: Map<*, *>, name: String): Int? {
        val long = integralLong(args[name] as? Number ?: return null) ?: return null
        // A Long such as 3,000,000,000 lies above Int.MAX_VALUE and is rejected rather than
        // truncated.
        if (long !in Int.MIN_VALUE.toLong()..Int.MAX_VALUE.toLong()) return null
        return long.toInt()
    }

    private fun integralLong(value: Number): Long? {
        return when (value) {
            is Byte -> value.toLong()
            is Short -> value.toLong()
            is Int -> value.toLong()
            is Long -> value
            else -> null
        }
    }

    private fun nonBlankString(args: Map<*, *>, name: String): String? {
        val value = args[name] as? String ?: return null
        // Blank strings such as "  " count as missing.
        return value.takeIf(String::isNotBlank)
    }

    data class CallIdentity(
        val sessionId: String,
        val generation: Long,
    )

    private companion object {
        const val WRITE_TTS_PCM = "writeJieliCallTtsPcm"
        const val FINISH_UTTERANCE = "finishJieliCallTtsUtterance"
        const val CLOSE_DECODER = "closeJieliCallDecoderInput"
        const val DRAIN_AUDIO = "drainJieliCallAudio"
        const val FLUSH_AUDIO = "flushJieliCallAudio"

        val CALL_METHODS = setOf(
            WRITE_TTS_PCM,
            FINISH_UTTERANCE,
            CLOSE_DECODER,
            DRAIN_AUDIO,
            FLUSH_AUDIO,
        )
    }
}
