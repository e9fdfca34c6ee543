/*
 * The app's only activity: the Flutter host, which adds each plugin of this project to its engine.
 */
package com.pelvolin.app;

import com.braribex.iflytek_offline_speech.IflytekOfflineSpeechPlugin;
import com.braribex.offline_resource_downloader.OfflineResourceDownloaderPlugin;
import com.example.spark_chain.SparkChainPlugin;
import com.ixnevex.utils.audio_opus.AudioOpusPlugin;
import com.melleria.plugin.native_handler.NativeHandlerMethodHandler;
import com.pelvolin.bluetoothmanager.plugin.BluetoothManager;
import com.pelvolin.plugin.ocr.ppocr_plugin.PpocrPlugin;
import com.pelrarex.plugin.floating_window.FloatingWindowPlugin;
import com.selrinor.record.RecordManager;
import com.velvezo.plugins.azurespeech.AzureSpeechPlugin;
import com.welnolio.floating_translate_plugin.FloatingTranslatePlugin;
import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

public class MainActivity extends FlutterActivity {
  @Override
  public void configureFlutterEngine(FlutterEngine flutterEngine) {
    flutterEngine.getPlugins().add(new FloatingTranslatePlugin());
    flutterEngine.getPlugins().add(new PpocrPlugin());
    flutterEngine.getPlugins().add(new AudioOpusPlugin());
    flutterEngine.getPlugins().add(new RecordManager());
    flutterEngine.getPlugins().add(new IflytekOfflineSpeechPlugin());
    flutterEngine.getPlugins().add(new OfflineResourceDownloaderPlugin());
    flutterEngine.getPlugins().add(new AzureSpeechPlugin());
    flutterEngine.getPlugins().add(new SparkChainPlugin());
    flutterEngine.getPlugins().add(new BluetoothManager());
    flutterEngine.getPlugins().add(new FloatingWindowPlugin());
    MethodChannel nativeHandler = new MethodChannel(flutterEngine.getDartExecutor(), "native_handler");
    nativeHandler.setMethodCallHandler(new NativeHandlerMethodHandler(this, nativeHandler));
  }
}
