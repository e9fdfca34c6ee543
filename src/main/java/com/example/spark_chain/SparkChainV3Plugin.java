/*
 * The second generation of the spark_chain plugin, attached beside the first on the same engine:
 * pigeon host APIs for the SDK (initialised with the credentials Dart gives), recognition,
 * real-time transcription, translation and synthesis, each served by its handler.
 */
package com.example.spark_chain;

import android.content.Context;

import androidx.annotation.NonNull;

import com.example.spark_chain.v3.asr.AsrHandler;
import com.example.spark_chain.v3.core.AsrHostApi;
import com.example.spark_chain.v3.core.RtAsrHostApi;
import com.example.spark_chain.v3.core.SparkChainSDKHostApi;
import com.example.spark_chain.v3.core.TranslateHostApi;
import com.example.spark_chain.v3.core.TtsHostApi;
import com.example.spark_chain.v3.rtasr.RtAsrHandler;
import com.example.spark_chain.v3.translate.TranslateHandler;
import com.example.spark_chain.v3.tts.TtsHandler;
import com.iflytek.sparkchain.core.SparkChain;
import com.iflytek.sparkchain.core.SparkChainConfig;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;

/**
 * Wires the SDK's pigeon host APIs to the engine's messenger on attach: the SDK-level API is
 * served by this plugin, and recognition, real-time transcription, translation and synthesis each
 * get a handler built on the same messenger. Detach clears every registration and then disposes
 * the recognition and real-time handlers, the only two kept in fields. initSDK needs the context
 * stored at attach, so it works only after onAttachedToEngine has run.
 */
public class SparkChainV3Plugin implements FlutterPlugin, SparkChainSDKHostApi {
    /**
     * Set at attach and read by initSDK for both the SDK init and its log directory.
     */
    private Context context;
    private AsrHandler asrHandler;
    /**
     * Kept, like asrHandler, only so detach can dispose it; the translate and TTS handlers are not
     * held.
     */
    private RtAsrHandler rtAsrHandler;

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
        context = binding.getApplicationContext();
        BinaryMessenger messenger = binding.getBinaryMessenger();
        SparkChainSDKHostApi.Companion.setUp(messenger, this);
        asrHandler = new AsrHandler(messenger);
        AsrHostApi.Companion.setUp(messenger, asrHandler);
        rtAsrHandler = new RtAsrHandler(messenger);
        RtAsrHostApi.Companion.setUp(messenger, rtAsrHandler);
        TranslateHostApi.Companion.setUp(messenger, new TranslateHandler(messenger));
        TtsHostApi.Companion.setUp(messenger, new TtsHandler(messenger));
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        BinaryMessenger messenger = binding.getBinaryMessenger();
        // Registrations are cleared first, so Dart's calls stop reaching the handlers before they
        // are disposed below.
        SparkChainSDKHostApi.Companion.setUp(messenger, null);
        AsrHostApi.Companion.setUp(messenger, null);
        RtAsrHostApi.Companion.setUp(messenger, null);
        TranslateHostApi.Companion.setUp(messenger, null);
        TtsHostApi.Companion.setUp(messenger, null);
        asrHandler.disposeAll();
        rtAsrHandler.disposeAll();
    }

    @Override
    public long initSDK(@NonNull String appId, @NonNull String apiKey, @NonNull String apiSecret, String uid) {
        // Logs go to a SparkChain folder under the app's external files directory, at log level 0.
        SparkChainConfig config = SparkChainConfig.builder().appID(appId).apiKey(apiKey).apiSecret(apiSecret).uid(uid)
                .logPath(context.getExternalFilesDir(null).getAbsolutePath() + "/SparkChain").logLevel(0);
        // The SDK's return code goes back to Dart unchanged.
        return SparkChain.getInst().init(context, config);
    }

    @Override
    public long unInitSDK() {
        return SparkChain.getInst().unInit();
    }
}
