/*
 * The text translation calls that Flutter makes, each on its own channel, and the Dart callbacks
 * that carry the translation or an error back. A call's message is the list of its arguments.
 */
package com.velvezo.plugins.azurespeech.core

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger

private const val TRANSLATE_PREFIX = "dev.flutter.pigeon.azure_speech_asr.Translate"

interface TranslateHostApi {
  fun initialize(instanceId: String)
  fun translate(instanceId: String, config: AzureSpeechTranslateConfig)
  fun dispose(instanceId: String)

  companion object {
    /** Channel order matches the ids that TranslateMessageHandler switches on. */
    fun setUp(messenger: BinaryMessenger, api: TranslateHostApi?) {
      setUpHandlers(messenger, "${TRANSLATE_PREFIX}HostApi", listOf("initialize", "translate", "dispose")) { id ->
        api?.let { TranslateMessageHandler(it, id) }
      }
    }

    fun handleInitialize(api: TranslateHostApi, message: Any?, reply: BasicMessageChannel.Reply<Any?>) =
      answer(reply) { api.initialize((message as List<*>)[0] as String) }

    fun handleTranslate(api: TranslateHostApi, message: Any?, reply: BasicMessageChannel.Reply<Any?>) =
      answer(reply) { (message as List<*>).let { api.translate(it[0] as String, it[1] as AzureSpeechTranslateConfig) } }

    fun handleDispose(api: TranslateHostApi, message: Any?, reply: BasicMessageChannel.Reply<Any?>) =
      answer(reply) { api.dispose((message as List<*>)[0] as String) }
  }
}

class TranslateFlutterApi(private val messenger: BinaryMessenger) {
  fun onResult(result: AzureSpeechTranslateResult, callback: (Result<Unit>) -> Unit) =
    sendToDart(messenger, "${TRANSLATE_PREFIX}FlutterApi.onResult", listOf(result), callback)

  fun onError(instanceId: String, error: String, callback: (Result<Unit>) -> Unit) =
    sendToDart(messenger, "${TRANSLATE_PREFIX}FlutterApi.onError", listOf(instanceId, error), callback)
}
