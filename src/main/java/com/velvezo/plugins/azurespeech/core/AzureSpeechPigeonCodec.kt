/*
 * The message codec shared by the Azure speech host and Flutter APIs: the standard values, plus
 * each data class as its type byte (129 and up) followed by its list. Also the reply wrapping and
 * the sending that every API uses.
 */
package com.velvezo.plugins.azurespeech.core

import android.util.Log
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.StandardMessageCodec
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

internal object AzureSpeechPigeonCodec : StandardMessageCodec() {
  @Suppress("UNCHECKED_CAST")
  override fun readValueOfType(type: Byte, buffer: ByteBuffer): Any? {
    val code = type.toInt() and 0xff
    if (code < 129) return super.readValueOfType(type, buffer)
    val list = readValue(buffer) as List<Any?>
    return when (code) {
      129 -> AsrResult.fromList(list)
      130 -> AudioData.fromList(list)
      131 -> AzureSpeechAsrConfig.fromList(list)
      132 -> AzureSpeechTtsConfig.fromList(list)
      133 -> AzureSpeechAsrTtsResult.fromList(list)
      134 -> AzureSpeechBaseResult.fromList(list)
      135 -> AzureSpeechTranslateConfig.fromList(list)
      136 -> AzureSpeechTranslateResult.fromList(list)
      else -> throw IllegalArgumentException("Message corrupted")
    }
  }

  override fun writeValue(stream: ByteArrayOutputStream, value: Any?) {
    val (code, list) = when (value) {
      is AsrResult -> 129 to value.toList()
      is AudioData -> 130 to value.toList()
      is AzureSpeechAsrConfig -> 131 to value.toList()
      is AzureSpeechTtsConfig -> 132 to value.toList()
      is AzureSpeechAsrTtsResult -> 133 to value.toList()
      is AzureSpeechBaseResult -> 134 to value.toList()
      is AzureSpeechTranslateConfig -> 135 to value.toList()
      is AzureSpeechTranslateResult -> 136 to value.toList()
      else -> return super.writeValue(stream, value)
    }
    stream.write(code)
    writeValue(stream, list)
  }
}

/** Replies with [value] (null for a method without one), or with the error that it threw. */
internal fun answer(reply: BasicMessageChannel.Reply<Any?>, value: () -> Any?) {
  reply.reply(try {
    listOf(value().takeIf { it != Unit })
  } catch (e: Throwable) {
    listOf(e.javaClass.simpleName, e.toString(), "Cause: " + e.cause + ", Stacktrace: " + Log.getStackTraceString(e))
  })
}

/** Registers one handler per method name on the channels "prefix.name"; a null api removes them. */
internal fun setUpHandlers(
  messenger: BinaryMessenger,
  prefix: String,
  names: List<String>,
  handler: (Int) -> BasicMessageChannel.MessageHandler<Any?>?
) {
  names.forEachIndexed { id, name ->
    BasicMessageChannel(messenger, "$prefix.$name", AzureSpeechPigeonCodec).setMessageHandler(handler(id))
  }
}

/** Sends [args] to the Dart method on [channelName]; the callback learns whether Dart took it. */
internal fun sendToDart(messenger: BinaryMessenger, channelName: String, args: List<Any?>, callback: (Result<Unit>) -> Unit) {
  BasicMessageChannel(messenger, channelName, AzureSpeechPigeonCodec).send(args) { reply ->
    callback(when {
      reply !is List<*> -> Result.failure(IllegalStateException("Unable to establish connection on channel: '$channelName'."))
      reply.size > 1 -> Result.failure(IllegalStateException("${reply[0]}: ${reply[1]}"))
      else -> Result.success(Unit)
    })
  }
}
