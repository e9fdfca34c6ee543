/*
 * Serves TtsHostApi: speaks the config's text with the cloud voice; each audio chunk goes to Dart
 * through TtsFlutterApi.onResult (status 2 for the last), a failure through onError.
 */
package com.example.spark_chain.v3.tts

import android.os.Handler
import android.os.Looper
import com.example.spark_chain.v3.core.FlutterError
import com.example.spark_chain.v3.core.TtsConfig
import com.example.spark_chain.v3.core.TtsFlutterApi
import com.example.spark_chain.v3.core.TtsHostApi
import com.example.spark_chain.v3.core.TtsResult
import com.iflytek.sparkchain.core.tts.OnlineTTS
import io.flutter.plugin.common.BinaryMessenger
import java.util.concurrent.ConcurrentHashMap

/**
 * The speaking map holds at most one engine per instance id, so that stop can find it.
 */
class TtsHandler(messenger: BinaryMessenger) : TtsHostApi {
    val flutterApi = TtsFlutterApi(messenger)
    private val mainHandler = Handler(Looper.getMainLooper())
    private val speaking = ConcurrentHashMap<String, OnlineTTS>()

    override fun start(instanceId: String, config: TtsConfig) {
        // A new start for an id that is already speaking stops the previous engine first.
        speaking.remove(instanceId)?.stop()
        val tts = OnlineTTS(config.vcn)
        // The Long values are narrowed to Int, which is lossless for the documented range of 0 to
        // 100.
        tts.pitch(config.pitch.toInt())
        tts.speed(config.speed.toInt())
        tts.volume(config.volume.toInt())
        tts.registerCallbacks(object : OnlineTTS.Callbacks {
            override fun onResult(audio: ByteArray, status: Int, usrTag: Any?) {
                val result = TtsResult(instanceId, audio, status.toLong())
                mainHandler.post { flutterApi.onResult(result) }
            }

            override fun onError(code: Int, message: String, usrTag: Any?) {
                mainHandler.post { flutterApi.onError(instanceId, "$code: $message") }
            }
        })
        // The engine is stored before aRun, so a stop that arrives while speech is running finds
        // it. If aRun fails, the entry stays until the next start or stop for that id.
        speaking[instanceId] = tts
        val ret = tts.aRun(config.text, instanceId)
        // A nonzero code answers the Dart call with tts_failed.
        if (ret != 0) throw FlutterError("tts_failed", "tts failed: $ret")
    }

    override fun stop(instanceId: String) {
        // An unknown id does nothing. Entries leave the map only here or on a restart, not when
        // the last chunk (status 2) arrives.
        speaking.remove(instanceId)?.stop()
    }
}
