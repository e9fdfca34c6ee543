/*
 * Translates text for Flutter with the Azure Translator text API: each instance id gets a
 * TranslateInstance that runs its requests in order on its own thread and posts the translation
 * (status 2) or the error to Flutter on the main thread. The config's endpoint, when given,
 * replaces the public one.
 */
package com.velvezo.plugins.azurespeech.translate

import android.os.Handler
import android.os.Looper
import com.velvezo.plugins.azurespeech.core.AzureSpeechTranslateConfig
import com.velvezo.plugins.azurespeech.core.AzureSpeechTranslateResult
import com.velvezo.plugins.azurespeech.core.TranslateFlutterApi
import com.velvezo.plugins.azurespeech.core.TranslateHostApi
import io.flutter.plugin.common.BinaryMessenger
import org.json.JSONArray
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

private const val DEFAULT_ENDPOINT = "https://api.cognitive.microsofttranslator.com"
/**
 * Status carried by every successful result. A failure goes through onError as plain text and has
 * no status.
 */
private const val STATUS_COMPLETED = 2L

class AzureTranslateManager(messenger: BinaryMessenger) : TranslateHostApi {
    private val flutterApi = TranslateFlutterApi(messenger)
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Keyed by the id Flutter chose. An initialize with an id that is already present replaces the
     * entry.
     */
    private val instances = ConcurrentHashMap<String, TranslateInstance>()

    override fun initialize(instanceId: String) {
        instances[instanceId] = TranslateInstance(instanceId, flutterApi, mainHandler)
    }

    override fun translate(instanceId: String, config: AzureSpeechTranslateConfig) {
        // An id that was never initialized or was already disposed is ignored. No callback
        // follows, and the channel reply still succeeds with null.
        instances[instanceId]?.translate(config)
    }

    override fun dispose(instanceId: String) {
        // The entry is removed before its executor stops, so later translate calls for this id
        // find nothing.
        instances.remove(instanceId)?.dispose()
    }

    fun disposeAll() {
        instances.values.forEach { it.dispose() }
        instances.clear()
    }

    class TranslateInstance(
        private val instanceId: String,
        private val flutterApi: TranslateFlutterApi,
        private val mainHandler: Handler,
    ) {
        /**
         * One daemon thread per instance. An instance's requests therefore run one at a time in
         * submission order, and the thread name carries the instance id.
         */
        private val executor = Executors.newSingleThreadExecutor { runnable ->
            Thread(runnable, "AzureTranslate-$instanceId").apply { isDaemon = true }
        }

        fun translate(config: AzureSpeechTranslateConfig) {
            // The request blocks on network I/O, so it runs on the instance thread rather than the
            // channel's calling thread.
            executor.execute {
                try {
                    val translated = request(config)
                    // The result repeats the config's languages and source text so Dart can match
                    // it to its request. The error slot stays null.
                    val result = AzureSpeechTranslateResult(
                        instanceId, STATUS_COMPLETED, translated, null,
                        config.fromLanguage, config.toLanguage, config.text,
                    )
                    mainHandler.post(TranslateResultRunnable(this, result, 0))
                } catch (e: Exception) {
                    // Falls back to toString for exceptions without a message, so onError always
                    // gets non-null text.
                    val message = e.message ?: e.toString()
                    mainHandler.post(TranslateResultRunnable(this, message, 1))
                }
            }
        }

        fun dispose() {
            // Queued translations are dropped without any callback, and the running thread is
            // interrupted.
            executor.shutdownNow()
        }

        // Entry points of TranslateResultRunnable and TranslateResultFunction: the results go to
        // Flutter on the main thread, and a failed delivery is dropped.
        companion object {
            @JvmStatic
            fun runEmitResult(instance: TranslateInstance, result: AzureSpeechTranslateResult) =
                instance.flutterApi.onResult(result, TranslateResultFunction(instance, 0) as (Result<Unit>) -> Unit)

            @JvmStatic
            fun runEmitMessage(instance: TranslateInstance, message: String) =
                instance.flutterApi.onError(instance.instanceId, message, TranslateResultFunction(instance, 1) as (Result<Unit>) -> Unit)

            @JvmStatic fun checkEmitResult(instance: TranslateInstance, result: Any?): Any = Unit

            @JvmStatic fun checkSendResult(instance: TranslateInstance, result: Any?): Any = Unit
        }

        private fun request(config: AzureSpeechTranslateConfig): String {
            val base = (config.endpoint ?: DEFAULT_ENDPOINT).trimEnd('/')
            val url = "$base/translate?api-version=3.0&from=${URLEncoder.encode(config.fromLanguage, "UTF-8")}" +
                "&to=${URLEncoder.encode(config.toLanguage, "UTF-8")}"
            val connection = URL(url).openConnection() as HttpURLConnection
            try {
                connection.requestMethod = "POST"
                // Writing the body before reading responseCode is what sends the request. doOutput
                // must be set before the output stream is opened.
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8")
                connection.setRequestProperty("Ocp-Apim-Subscription-Key", config.subscriptionKey)
                connection.setRequestProperty("Ocp-Apim-Subscription-Region", config.region)
                // The body is a JSON array holding one {"Text": ...} object. JSONObject escapes
                // quotes, so text such as Hello "you" arrives intact.
                val body = JSONArray().put(JSONObject().put("Text", config.text)).toString()
                connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
                val code = connection.responseCode
                // errorStream can be null, in which case the answer falls back to an empty string.
                val stream = if (code in 200..299) connection.inputStream else connection.errorStream
                val answer = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() } ?: ""
                if (code !in 200..299) {
                    // Uses the service's {"error":{"message":...}} text when the body has that
                    // shape. Otherwise the raw body follows the status, for example "Translation
                    // failed (401): ...".
                    val error = runCatching { JSONObject(answer).getJSONObject("error").getString("message") }.getOrNull()
                    throw IllegalStateException("Translation failed ($code): ${error ?: answer}")
                }
                // Expects [{"translations":[{"text":...}]}] and returns only the first translation
                // of the first item. Any other shape throws a JSONException, which translate
                // reports through onError.
                return JSONArray(answer).getJSONObject(0).getJSONArray("translations").getJSONObject(0).getString("text")
            } finally {
                // Runs on both the success and the failure path.
                connection.disconnect()
            }
        }
    }
}
