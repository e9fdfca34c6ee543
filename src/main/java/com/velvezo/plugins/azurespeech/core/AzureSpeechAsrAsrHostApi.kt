/*
 * The recognition calls that Flutter makes, each on its own channel, and the Dart callbacks that
 * carry results and errors back. A call's message is the list of its arguments.
 */
package com.velvezo.plugins.azurespeech.core

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger

/**
 * This is the shared start of every recognition channel. Host calls append "HostApi.<method>", for
 * example "dev.flutter.pigeon.azure_speech_asr.AzureSpeechAsrAsrHostApi.start". Dart callbacks
 * append "FlutterApi.onResult" or "FlutterApi.onError".
 */
private const val ASR_PREFIX = "dev.flutter.pigeon.azure_speech_asr.AzureSpeechAsrAsr"

/**
 * The plugin implements these calls with AzureAsrManager, and every call names its recognition by
 * instanceId.
 */
interface AzureSpeechAsrAsrHostApi {
  fun initialize(instanceId: String)
  fun start(instanceId: String, config: AzureSpeechAsrConfig)
  fun write(instanceId: String, audioData: AudioData)
  fun commit(instanceId: String)
  fun stop(instanceId: String)
  fun dispose(instanceId: String)

  companion object {
    /** Channel order matches the ids that AsrHostMessageHandler switches on. */
    fun setUp(messenger: BinaryMessenger, api: AzureSpeechAsrAsrHostApi?) {
      // A method's index in this list becomes its handler id: initialize 0, start 1, write 2,
      // commit 3, stop 4, dispose 5. With a null api, each handler is null, which clears all six
      // channels.
      setUpHandlers(messenger, "${ASR_PREFIX}HostApi", listOf("initialize", "start", "write", "commit", "stop", "dispose")) { id ->
        api?.let { AsrHostMessageHandler(it, id) }
      }
    }

    // The message is the argument list, with the instance id first. A missing element or wrong
    // type throws inside answer and goes back to Dart as an error reply.
    fun handleInitialize(api: AzureSpeechAsrAsrHostApi, message: Any?, reply: BasicMessageChannel.Reply<Any?>) =
      answer(reply) { api.initialize((message as List<*>)[0] as String) }

    // The codec has already turned the config into an AzureSpeechAsrConfig (type byte 131), so
    // this cast only checks it.
    fun handleStart(api: AzureSpeechAsrAsrHostApi, message: Any?, reply: BasicMessageChannel.Reply<Any?>) =
      answer(reply) { (message as List<*>).let { api.start(it[0] as String, it[1] as AzureSpeechAsrConfig) } }

    // The audio chunk arrives already decoded as AudioData (type byte 130).
    fun handleWriteAudio(api: AzureSpeechAsrAsrHostApi, message: Any?, reply: BasicMessageChannel.Reply<Any?>) =
      answer(reply) { (message as List<*>).let { api.write(it[0] as String, it[1] as AudioData) } }

    fun handleCommit(api: AzureSpeechAsrAsrHostApi, message: Any?, reply: BasicMessageChannel.Reply<Any?>) =
      answer(reply) { api.commit((message as List<*>)[0] as String) }

    fun handleStop(api: AzureSpeechAsrAsrHostApi, message: Any?, reply: BasicMessageChannel.Reply<Any?>) =
      answer(reply) { api.stop((message as List<*>)[0] as String) }

    fun handleDispose(api: AzureSpeechAsrAsrHostApi, message: Any?, reply: BasicMessageChannel.Reply<Any?>) =
      answer(reply) { api.dispose((message as List<*>)[0] as String) }
  }
}

/**
 * onResult sends a one-element list holding the AsrResult, encoded as type 129. The callback fails
 * when Dart gives no list reply or replies with an error.
 */
class AzureSpeechAsrAsrFlutterApi(private val messenger: BinaryMessenger) {
  fun onResult(result: AsrResult, callback: (Result<Unit>) -> Unit) =
    sendToDart(messenger, "${ASR_PREFIX}FlutterApi.onResult", listOf(result), callback)

  fun onError(instanceId: String, error: String, callback: (Result<Unit>) -> Unit) =
    sendToDart(messenger, "${ASR_PREFIX}FlutterApi.onError", listOf(instanceId, error), callback)
}
