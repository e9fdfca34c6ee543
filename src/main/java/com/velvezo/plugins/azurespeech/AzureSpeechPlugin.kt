/*
 * The Azure speech plugin: recognition, synthesis and text translation, each a host API served by
 * its manager on the engine's messenger.
 */
package com.velvezo.plugins.azurespeech

import com.velvezo.plugins.azurespeech.asr.AzureAsrManager
import com.velvezo.plugins.azurespeech.core.AzureSpeechAsrAsrHostApi
import com.velvezo.plugins.azurespeech.core.AzureSpeechAsrTtsHostApi
import com.velvezo.plugins.azurespeech.core.TranslateHostApi
import com.velvezo.plugins.azurespeech.translate.AzureTranslateManager
import com.velvezo.plugins.azurespeech.tts.AzureTtsManager
import io.flutter.embedding.engine.plugins.FlutterPlugin

/**
 * Attaching registers the three managers as host API handlers, and detaching removes those
 * handlers and disposes everything the managers still hold.
 */
class AzureSpeechPlugin : FlutterPlugin {
    private var asrManager: AzureAsrManager? = null
    private var ttsManager: AzureTtsManager? = null
    private var translateManager: AzureTranslateManager? = null

    /**
     * Each manager is built and then handed to its host API's setUp through also, so that API's
     * channels route Flutter calls to it. The managers are kept in fields so that detach can
     * dispose them. Only the recognition manager gets the application context.
     */
    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        val messenger = binding.binaryMessenger
        asrManager = AzureAsrManager(binding.applicationContext, messenger).also { AzureSpeechAsrAsrHostApi.setUp(messenger, it) }
        ttsManager = AzureTtsManager(messenger).also { AzureSpeechAsrTtsHostApi.setUp(messenger, it) }
        translateManager = AzureTranslateManager(messenger).also { TranslateHostApi.setUp(messenger, it) }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        val messenger = binding.binaryMessenger
        // The handlers are cleared first (setUp with null sets every channel's handler to null),
        // so no new call reaches a manager while its instances are being disposed.
        AzureSpeechAsrAsrHostApi.setUp(messenger, null)
        AzureSpeechAsrTtsHostApi.setUp(messenger, null)
        TranslateHostApi.setUp(messenger, null)
        // If attach never ran, the fields are null and these calls do nothing.
        asrManager?.disposeAll()
        ttsManager?.disposeAll()
        translateManager?.disposeAll()
    }
}
