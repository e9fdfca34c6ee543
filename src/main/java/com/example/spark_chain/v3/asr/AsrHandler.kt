/*
 * Serves AsrHostApi: one cloud recognizer per instance id; each partial (status 1) and final
 * (status 2) text goes to Dart through AsrFlutterApi.onResult, failures through onError, on the
 * main thread. Calls for an id that was not initialised do nothing.
 */
package com.example.spark_chain.v3.asr

import android.os.Handler
import android.os.Looper
import com.example.spark_chain.v3.core.AsrConfig
import com.example.spark_chain.v3.core.AsrFlutterApi
import com.example.spark_chain.v3.core.AsrHostApi
import com.example.spark_chain.v3.core.AsrResult
import com.example.spark_chain.v3.core.AudioData
import com.example.spark_chain.v3.core.FlutterError
import com.example.spark_chain.v3.core.ResultFlutterApi
import com.example.spark_chain.v3.core.StreamHostApi
import com.iflytek.sparkchain.core.asr.ASR
import io.flutter.plugin.common.BinaryMessenger
import java.util.Collections

/**
 * AsrHandler plugs the shared session logic into AsrFlutterApi. Its engine ignores the config's
 * accent and passes null as the second ASR argument, where RtAsrHandler passes the target
 * language.
 */
class AsrHandler(messenger: BinaryMessenger) : StreamHandler<AsrConfig, AsrResult>(AsrFlutterApi(messenger)), AsrHostApi {
    override fun engine(config: AsrConfig) = ASR(config.language, null)

    /**
     * The translation from the callback is dropped, because AsrResult carries only the id, the
     * text and the status.
     */
    override fun result(instanceId: String, text: String, translation: String?, status: Long) =
        AsrResult(instanceId, text, status)
}

/** The streaming recognizers shared by AsrHandler and RtAsrHandler. */
abstract class StreamHandler<C, R>(val flutterApi: ResultFlutterApi<R>) : StreamHostApi<C> {
    /**
     * Recognizer callbacks are posted through this handler so that every call to flutterApi runs
     * on the main looper, which Flutter channels need.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /** null until the id's first start. */
    private val sessions = Collections.synchronizedMap(HashMap<String, ASR?>())

    protected abstract fun engine(config: C): ASR

    protected abstract fun result(instanceId: String, text: String, translation: String?, status: Long): R

    /**
     * Stops any earlier recognizer for the id and keeps the id with a null value. Start checks
     * containsKey, so an id stored with null still counts as initialised.
     */
    override fun initialize(instanceId: String) {
        sessions.remove(instanceId)?.stop(true)
        sessions[instanceId] = null
    }

    override fun start(instanceId: String, config: C) {
        // For an id that was never initialised, or was disposed, start returns quietly instead of
        // raising an error.
        if (!sessions.containsKey(instanceId)) return
        // Calling start again on a running id stops the old recognizer with stop(true) before a
        // new one replaces it.
        sessions[instanceId]?.stop(true)
        val asr = engine(config)
        asr.registerCallbacks(object : ASR.Callbacks {
            override fun onResult(text: String, translation: String?, language: String?, status: Int, usrTag: Any?) {
                val result = result(instanceId, text, translation, status.toLong())
                mainHandler.post { flutterApi.onResult(result) }
            }

            override fun onError(code: Int, message: String, usrTag: Any?) {
                mainHandler.post { flutterApi.onError(instanceId, "$code: $message") }
            }
        })
        // The instance id is also given as the SDK's user tag. The callbacks already close over
        // instanceId, so they never read usrTag.
        val ret = asr.start(instanceId)
        // A nonzero code becomes a FlutterError, which Dart receives as [start_failed, message,
        // null]. The new recognizer is then not stored in the map.
        if (ret != 0) throw FlutterError("start_failed", "start failed: $ret")
        // The recognizer is stored only after a successful start, so write, commit and stop reach
        // only recognizers that started.
        sessions[instanceId] = asr
    }

    override fun write(instanceId: String, audioData: AudioData) {
        // Audio sent for an id with no started recognizer is dropped by the safe call.
        sessions[instanceId]?.write(audioData.data)
    }

    override fun commit(instanceId: String) {
        // Commit passes false where stop and dispose pass true. Commit and stop both keep the id
        // in the map, so start can run again without initialize.
        sessions[instanceId]?.stop(false)
    }

    override fun stop(instanceId: String) {
        sessions[instanceId]?.stop(true)
    }

    /**
     * Removing the id means a later start returns early until initialize runs again.
     */
    override fun dispose(instanceId: String) {
        sessions.remove(instanceId)?.stop(true)
    }

    fun disposeAll() {
        // The keys are copied first because dispose removes entries while the loop runs. Iterating
        // the live key set during removal would throw ConcurrentModificationException.
        sessions.keys.toList().forEach { dispose(it) }
    }
}
