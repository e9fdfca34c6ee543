/*
 * The synthesis calls that Flutter makes, each on its own channel, and the Dart callbacks that
 * carry audio, completion and errors back. A call's message is the list of its arguments.
 */
package com.velvezo.plugins.azurespeech.core

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger

/**
 * This is the shared start of every synthesis channel, for example
 * "dev.flutter.pigeon.azure_speech_asr.AzureSpeechAsrTtsHostApi.writeTextChunk", plus
 * "FlutterApi.onResult" or "FlutterApi.onError" for the callbacks.
 */
private const val TTS_PREFIX = "dev.flutter.pigeon.azure_speech_asr.AzureSpeechAsrTts"

/**
 * The plugin implements these calls with AzureTtsManager, and each call is keyed by instanceId.
 */
interface AzureSpeechAsrTtsHostApi {
  fun initialize(instanceId: String)
  fun isTextStreamSupported(instanceId: String): Boolean
  fun start(instanceId: String, config: AzureSpeechTtsConfig)
  fun startTextStream(instanceId: String, config: AzureSpeechTtsConfig)
  fun writeTextChunk(instanceId: String, text: String)
  fun endTextStream(instanceId: String)
  fun stop(instanceId: String)
  fun dispose(instanceId: String)

  companion object {
    /** Channel order matches the ids that TtsHostMessageHandler switches on. */
    fun setUp(messenger: BinaryMessenger, api: AzureSpeechAsrTtsHostApi?) {
      // Index in this list is the handler id: initialize 0, isTextStreamSupported 1, start 2,
      // startTextStream 3, writeTextChunk 4, endTextStream 5, stop 6, dispose 7. Reordering the
      // list changes which call each channel reaches.
      val names = listOf("initialize", "isTextStreamSupported", "start", "startTextStream", "writeTextChunk", "endTextStream", "stop", "dispose")
      // A null api gives a null handler for every one of the eight channels, which removes them.
      setUpHandlers(messenger, "${TTS_PREFIX}HostApi", names) { id -> api?.let { TtsHostMessageHandler(it, id) } }
    }

    fun handleInitialize(api: AzureSpeechAsrTtsHostApi, message: Any?, reply: BasicMessageChannel.Reply<Any?>) =
      answer(reply) { api.initialize((message as List<*>)[0] as String) }

    // This is the only call here that returns a value. answer replies with a one-element list
    // holding the Boolean, while the Unit calls reply with [null].
    fun handleIsTextStreamSupported(api: AzureSpeechAsrTtsHostApi, message: Any?, reply: BasicMessageChannel.Reply<Any?>) =
      answer(reply) { api.isTextStreamSupported((message as List<*>)[0] as String) }

    // The config arrives decoded as AzureSpeechTtsConfig (type byte 132). Its text field is the
    // one that a plain start speaks.
    fun handleStart(api: AzureSpeechAsrTtsHostApi, message: Any?, reply: BasicMessageChannel.Reply<Any?>) =
      answer(reply) { (message as List<*>).let { api.start(it[0] as String, it[1] as AzureSpeechTtsConfig) } }

    // This takes the same config type as start. The text then comes through writeTextChunk calls
    // rather than through the config.
    fun handleStartTextStream(api: AzureSpeechAsrTtsHostApi, message: Any?, reply: BasicMessageChannel.Reply<Any?>) =
      answer(reply) { (message as List<*>).let { api.startTextStream(it[0] as String, it[1] as AzureSpeechTtsConfig) } }

    // The message is [instanceId, text]. A non-String chunk fails the cast and is replied to Dart
    // as an error.
    fun handleWriteTextChunk(api: AzureSpeechAsrTtsHostApi, message: Any?, reply: BasicMessageChannel.Reply<Any?>) =
      answer(reply) { (message as List<*>).let { api.writeTextChunk(it[0] as String, it[1] as String) } }

    fun handleEndTextStream(api: AzureSpeechAsrTtsHostApi, message: Any?, reply: BasicMessageChannel.Reply<Any?>) =
      answer(reply) { api.endTextStream((message as List<*>)[0] as String) }

    fun handleStop(api: AzureSpeechAsrTtsHostApi, message: Any?, reply: BasicMessageChannel.Reply<Any?>) =
      answer(reply) { api.stop((message as List<*>)[0] as String) }

    fun handleDispose(api: AzureSpeechAsrTtsHostApi, message: Any?, reply: BasicMessageChannel.Reply<Any?>) =
      answer(reply) { api.dispose((message as List<*>)[0] as String) }
  }
}

/**
 * onResult sends one AzureSpeechAsrTtsResult (type 133). onError sends [instanceId, error]. Both
 * callbacks report a failure when Dart's reply is missing or is an error list.
 */
class AzureSpeechAsrTtsFlutterApi(private val messenger: BinaryMessenger) {
  fun onResult(result: AzureSpeechAsrTtsResult, callback: (Result<Unit>) -> Unit) =
    sendToDart(messenger, "${TTS_PREFIX}FlutterApi.onResult", listOf(result), callback)

  fun onError(instanceId: String, error: String, callback: (Result<Unit>) -> Unit) =
    sendToDart(messenger, "${TTS_PREFIX}FlutterApi.onError", listOf(instanceId, error), callback)
}
