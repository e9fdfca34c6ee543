/*
 * The pigeon messages of spark_chain v3: every call from Dart goes on its own channel
 * "dev.flutter.pigeon.spark_chain.<Api>.<method>" with its arguments as a list and is answered
 * with [value] or [code, message, details]; results go back to Dart the same way through the
 * Flutter APIs. Data classes travel as their type byte (129 and up) and their field list.
 */
package com.example.spark_chain.v3.core

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.StandardMessageCodec
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

private const val PREFIX = "dev.flutter.pigeon.spark_chain"

/** An error answered to Dart with its own code; other exceptions answer with their class name. */
class FlutterError(val code: String, override val message: String? = null, val details: Any? = null) : Throwable()

data class AsrConfig(val language: String, val accent: String? = null) {
  fun toList(): List<Any?> = listOf(language, accent)
}

class AudioData(val data: ByteArray) {
  fun toList(): List<Any?> = listOf(data)
}

/** status 1 while recognising, 2 for the final text. */
data class AsrResult(val instanceId: String, val text: String, val status: Long) {
  fun toList(): List<Any?> = listOf(instanceId, text, status)
}

/** With a target language, each text also comes translated to it. */
data class RtAsrConfig(val from: String, val to: String? = null) {
  fun toList(): List<Any?> = listOf(from, to)
}

data class RtAsrResult(val instanceId: String, val text: String, val translation: String?, val status: Long) {
  fun toList(): List<Any?> = listOf(instanceId, text, translation, status)
}

data class TranslateConfig(val from: String, val to: String, val text: String) {
  fun toList(): List<Any?> = listOf(from, to, text)
}

data class TranslateResult(val instanceId: String, val translatedText: String, val from: String, val to: String) {
  fun toList(): List<Any?> = listOf(instanceId, translatedText, from, to)
}

/** pitch, speed and volume run from 0 to 100. */
data class TtsConfig(val vcn: String, val text: String, val pitch: Long = 50, val speed: Long = 50, val volume: Long = 50) {
  fun toList(): List<Any?> = listOf(vcn, text, pitch, speed, volume)
}

/** status 1 for a chunk of 16 kHz 16-bit PCM, 2 for the last one. */
class TtsResult(val instanceId: String, val audio: ByteArray, val status: Long) {
  fun toList(): List<Any?> = listOf(instanceId, audio, status)
}

@Suppress("UNCHECKED_CAST")
internal object SparkChainPigeonCodec : StandardMessageCodec() {
  override fun readValueOfType(type: Byte, buffer: ByteBuffer): Any? {
    val code = type.toInt() and 0xff
    if (code < 129) return super.readValueOfType(type, buffer)
    val l = readValue(buffer) as List<Any?>
    return when (code) {
      129 -> AsrConfig(l[0] as String, l[1] as String?)
      130 -> AudioData(l[0] as ByteArray)
      131 -> AsrResult(l[0] as String, l[1] as String, long(l[2]))
      132 -> RtAsrConfig(l[0] as String, l[1] as String?)
      133 -> RtAsrResult(l[0] as String, l[1] as String, l[2] as String?, long(l[3]))
      134 -> TranslateConfig(l[0] as String, l[1] as String, l[2] as String)
      135 -> TranslateResult(l[0] as String, l[1] as String, l[2] as String, l[3] as String)
      136 -> TtsConfig(l[0] as String, l[1] as String, long(l[2]), long(l[3]), long(l[4]))
      137 -> TtsResult(l[0] as String, l[1] as ByteArray, long(l[2]))
      else -> throw IllegalArgumentException("Message corrupted")
    }
  }

  /** Dart sends an int that fits in 32 bits as an Int. */
  private fun long(value: Any?) = (value as Number).toLong()

  override fun writeValue(stream: ByteArrayOutputStream, value: Any?) {
    val (code, list) = when (value) {
      is AsrConfig -> 129 to value.toList()
      is AudioData -> 130 to value.toList()
      is AsrResult -> 131 to value.toList()
      is RtAsrConfig -> 132 to value.toList()
      is RtAsrResult -> 133 to value.toList()
      is TranslateConfig -> 134 to value.toList()
      is TranslateResult -> 135 to value.toList()
      is TtsConfig -> 136 to value.toList()
      is TtsResult -> 137 to value.toList()
      else -> return super.writeValue(stream, value)
    }
    stream.write(code)
    writeValue(stream, list)
  }
}

/** Serves each method on its channel of [api], or removes them all when [methods] is null. */
private fun setUpApi(messenger: BinaryMessenger, api: String, names: List<String>, methods: ((String, List<Any?>) -> Any?)?) {
  for (name in names) {
    BasicMessageChannel(messenger, "$PREFIX.$api.$name", SparkChainPigeonCodec).setMessageHandler(methods?.let { call ->
      BasicMessageChannel.MessageHandler<Any?> { message, reply ->
        reply.reply(try {
          listOf(call(name, message as List<Any?>).takeIf { it != Unit })
        } catch (e: FlutterError) {
          listOf(e.code, e.message, e.details)
        } catch (e: Throwable) {
          listOf(e.javaClass.simpleName, e.toString(), null)
        })
      }
    })
  }
}

private fun sendToDart(messenger: BinaryMessenger, api: String, method: String, args: List<Any?>) {
  BasicMessageChannel(messenger, "$PREFIX.$api.$method", SparkChainPigeonCodec).send(args)
}

interface SparkChainSDKHostApi {
  /** Returns 0 when the SDK is ready, else the SDK's error code. */
  fun initSDK(appId: String, apiKey: String, apiSecret: String, uid: String?): Long
  fun unInitSDK(): Long

  companion object {
    fun setUp(messenger: BinaryMessenger, api: SparkChainSDKHostApi?) =
      setUpApi(messenger, "SparkChainSDKHostApi", listOf("initSDK", "unInitSDK"), api?.let {
        { name, a -> if (name == "initSDK") it.initSDK(a[0] as String, a[1] as String, a[2] as String, a[3] as String?) else it.unInitSDK() }
      })
  }
}

/** The calls of a streaming recognizer, each for one instance id. */
interface StreamHostApi<C> {
  fun initialize(instanceId: String)
  fun start(instanceId: String, config: C)
  fun write(instanceId: String, audioData: AudioData)
  fun commit(instanceId: String)
  fun stop(instanceId: String)
  fun dispose(instanceId: String)
}

@Suppress("UNCHECKED_CAST")
private fun <C> setUpStream(messenger: BinaryMessenger, name: String, api: StreamHostApi<C>?) =
  setUpApi(messenger, name, listOf("initialize", "start", "write", "commit", "stop", "dispose"), api?.let {
    { method, a ->
      val id = a[0] as String
      when (method) {
        "initialize" -> it.initialize(id)
        "start" -> it.start(id, a[1] as C)
        "write" -> it.write(id, a[1] as AudioData)
        "commit" -> it.commit(id)
        "stop" -> it.stop(id)
        else -> it.dispose(id)
      }
    }
  })

interface AsrHostApi : StreamHostApi<AsrConfig> {
  companion object {
    fun setUp(messenger: BinaryMessenger, api: AsrHostApi?) = setUpStream(messenger, "AsrHostApi", api)
  }
}

interface RtAsrHostApi : StreamHostApi<RtAsrConfig> {
  companion object {
    fun setUp(messenger: BinaryMessenger, api: RtAsrHostApi?) = setUpStream(messenger, "RtAsrHostApi", api)
  }
}

interface TranslateHostApi {
  fun translate(instanceId: String, config: TranslateConfig)

  companion object {
    fun setUp(messenger: BinaryMessenger, api: TranslateHostApi?) =
      setUpApi(messenger, "TranslateHostApi", listOf("translate"), api?.let {
        { _, a -> it.translate(a[0] as String, a[1] as TranslateConfig) }
      })
  }
}

interface TtsHostApi {
  fun start(instanceId: String, config: TtsConfig)
  fun stop(instanceId: String)

  companion object {
    fun setUp(messenger: BinaryMessenger, api: TtsHostApi?) =
      setUpApi(messenger, "TtsHostApi", listOf("start", "stop"), api?.let {
        { name, a -> if (name == "start") it.start(a[0] as String, a[1] as TtsConfig) else it.stop(a[0] as String) }
      })
  }
}

/** Results and errors to Dart: onResult(result) and onError(instanceId, message) of each API. */
open class ResultFlutterApi<R>(private val messenger: BinaryMessenger, private val api: String) {
  fun onResult(result: R) = sendToDart(messenger, api, "onResult", listOf(result))
  fun onError(instanceId: String, message: String) = sendToDart(messenger, api, "onError", listOf(instanceId, message))
}

class AsrFlutterApi(messenger: BinaryMessenger) : ResultFlutterApi<AsrResult>(messenger, "AsrFlutterApi")

class RtAsrFlutterApi(messenger: BinaryMessenger) : ResultFlutterApi<RtAsrResult>(messenger, "RtAsrFlutterApi")

class TranslateFlutterApi(messenger: BinaryMessenger) : ResultFlutterApi<TranslateResult>(messenger, "TranslateFlutterApi")

class TtsFlutterApi(messenger: BinaryMessenger) : ResultFlutterApi<TtsResult>(messenger, "TtsFlutterApi")
