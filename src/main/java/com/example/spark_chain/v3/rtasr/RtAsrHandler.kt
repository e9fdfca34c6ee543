/*
 * Serves RtAsrHostApi: real-time transcription per instance id, each text translated to the
 * config's target language when one is given; results go to Dart through RtAsrFlutterApi.
 */
package com.example.spark_chain.v3.rtasr

import com.example.spark_chain.v3.asr.StreamHandler
import com.example.spark_chain.v3.core.RtAsrConfig
import com.example.spark_chain.v3.core.RtAsrFlutterApi
import com.example.spark_chain.v3.core.RtAsrHostApi
import com.example.spark_chain.v3.core.RtAsrResult
import com.iflytek.sparkchain.core.asr.ASR
import io.flutter.plugin.common.BinaryMessenger

class RtAsrHandler(messenger: BinaryMessenger) : StreamHandler<RtAsrConfig, RtAsrResult>(RtAsrFlutterApi(messenger)), RtAsrHostApi {
    override fun engine(config: RtAsrConfig) = ASR(config.from, config.to)

    override fun result(instanceId: String, text: String, translation: String?, status: Long) =
        RtAsrResult(instanceId, text, translation, status)
}
