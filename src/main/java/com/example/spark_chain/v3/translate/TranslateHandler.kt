/*
 * Serves TranslateHostApi: translates with ITRANS when Chinese is involved, else NIUTRANS; the
 * translation goes to Dart through TranslateFlutterApi.onResult, a failure through onError.
 */
package com.example.spark_chain.v3.translate

import android.os.Handler
import android.os.Looper
import com.example.spark_chain.v3.core.FlutterError
import com.example.spark_chain.v3.core.TranslateConfig
import com.example.spark_chain.v3.core.TranslateFlutterApi
import com.example.spark_chain.v3.core.TranslateHostApi
import com.example.spark_chain.v3.core.TranslateResult
import com.iflytek.sparkchain.core.its.ITS
import com.iflytek.sparkchain.core.its.TransType
import io.flutter.plugin.common.BinaryMessenger

/**
 * Each call builds its own ITS engine and keeps nothing afterwards, so requests with different ids
 * do not share state.
 */
class TranslateHandler(messenger: BinaryMessenger) : TranslateHostApi {
    internal val flutterApi = TranslateFlutterApi(messenger)
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun translate(instanceId: String, config: TranslateConfig) {
        // The codes are compared exactly with "cn". For example, "en" to "cn" selects ITRANS,
        // while "en" to "fr" selects NIUTRANS.
        val type = if (config.from == "cn" || config.to == "cn") TransType.ITRANS else TransType.NIUTRANS
        val its = ITS(config.from, config.to, type)
        its.registerCallbacks(object : ITS.Callbacks {
            override fun onResult(translation: String, engine: String, usrTag: Any?) {
                // From and to are copied from the config into the result, next to the id, so Dart
                // can match the translation to its request.
                val result = TranslateResult(instanceId, translation, config.from, config.to)
                mainHandler.post { flutterApi.onResult(result) }
            }

            override fun onError(code: Int, message: String, usrTag: Any?) {
                mainHandler.post { flutterApi.onError(instanceId, "$code: $message") }
            }
        })
        // The instance id goes in as the user tag. A nonzero return answers the call itself with
        // translate_failed, while results and errors from the engine arrive later through the
        // callbacks.
        val ret = its.arun(config.text, instanceId)
        if (ret != 0) throw FlutterError("translate_failed", "translate failed: $ret")
    }
}
