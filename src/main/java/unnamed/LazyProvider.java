/*
 * Implements Kotlin's Function0 so one class can stand in for many no-argument suppliers. The
 * index fixed at construction picks one of 28 static or companion calls, and invoke returns that
 * call's result as Object. Indexes 3 to 19 return the createCodec results of several plugins'
 * Flutter and host API classes. The others call platform, plugin and coroutine debug helpers. Each
 * invoke repeats the call, since the class stores no result of its own.
 */
package unnamed;

import androidx.activity.ImmLeaksCleaner;
import androidx.activity.result.ActivityResultRegistry;

import com.example.spark_chain.v3.core.AsrFlutterApi;
import com.example.spark_chain.v3.core.AsrHostApi;
import com.example.spark_chain.v3.core.RtAsrFlutterApi;
import com.example.spark_chain.v3.core.RtAsrHostApi;
import com.example.spark_chain.v3.core.SparkChainSDKHostApi;
import com.example.spark_chain.v3.core.TranslateFlutterApi;
import com.example.spark_chain.v3.core.TranslateHostApi;
import com.example.spark_chain.v3.core.TtsFlutterApi;
import com.example.spark_chain.v3.core.TtsHostApi;
import com.example.theme_helper.pigeon.ThemeHelperBridgeFlutterApi;
import com.example.theme_helper.pigeon.ThemeHelperBridgeHostApi;
import com.velvezo.plugins.azurespeech.core.AzureSpeechAsrAsrFlutterApi;
import com.velvezo.plugins.azurespeech.core.AzureSpeechAsrAsrHostApi;
import com.velvezo.plugins.azurespeech.core.AzureSpeechAsrTtsFlutterApi;
import com.velvezo.plugins.azurespeech.core.AzureSpeechAsrTtsHostApi;
import com.pravera.flutter_foreground_task.service.ForegroundTask;
import com.pelvolin.bluetoothmanager.plugin.AndroidJlaV2StreamCodec;
import com.pelvolin.bluetoothmanager.plugin.BluetoothManager;

import io.flutter.plugins.imagepicker.ImagePickerApi;
import io.flutter.plugins.sharedpreferences.SharedPreferencesAsyncApi;
import io.flutter.plugins.urllauncher.UrlLauncherApi;

import kotlin.jvm.functions.Function0;

import kotlinx.coroutines.debug.internal.DebugProbesImpl;

// Produces lazily initialised values, selected by index.
public final class LazyProvider implements Function0 {
    /**
     * Final and set once, so a given instance always takes the same branch. Values below 0 or
     * above 26 select the default.
     */
    public final int index;

    public LazyProvider(int index) {
        this.index = index;
    }

    @Override
    public final Object invoke() {
        // Some targets are reached statically and some through their Kotlin Companion object,
        // depending on how each class exposes its factory. The erased Object result leaves casting
        // to the caller.
        switch (index) {
            case 0: return WakelockPlusApi.Companion.b();
            case 1: return ImmLeaksCleaner.a();
            case 2: return ActivityResultRegistry.a();
            // Example: new LazyProvider(3).invoke() calls AsrFlutterApi.createCodec(), while index
            // 4 reaches the host side through AsrHostApi.Companion.
            case 3: return AsrFlutterApi.createCodec();
            case 4: return AsrHostApi.Companion.createCodec();
            case 5: return RtAsrFlutterApi.createCodec();
            case 6: return RtAsrHostApi.Companion.createCodec();
            case 7: return SparkChainSDKHostApi.Companion.createCodec();
            case 8: return TranslateFlutterApi.createCodec();
            case 9: return TranslateHostApi.Companion.createCodec();
            case 10: return TtsFlutterApi.createCodec();
            case 11: return TtsHostApi.Companion.createCodec();
            case 12: return ThemeHelperBridgeFlutterApi.createCodec();
            case 13: return ThemeHelperBridgeHostApi.Companion.createCodec();
            case 14: return AzureSpeechAsrAsrFlutterApi.createCodec();
            case 15: return AzureSpeechAsrAsrHostApi.Companion.createCodec();
            case 16: return AzureSpeechAsrTtsFlutterApi.createCodec();
            case 17: return AzureSpeechAsrTtsHostApi.Companion.createCodec();
            // Fully qualified names are needed because the spark_chain TranslateFlutterApi and
            // TranslateHostApi are already imported under the same simple names.
            case 18: return com.velvezo.plugins.azurespeech.core.TranslateFlutterApi.createCodec();
            case 19: return com.velvezo.plugins.azurespeech.core.TranslateHostApi.Companion.createCodec();
            case 20: return ForegroundTask.e();
            // Indexes 21 to 23 call helpers on the Bluetooth plugin classes rather than codec
            // factories.
            case 21: return AndroidJlaV2StreamCodec.unitCallback();
            case 22: return BluetoothManager.buildTargetInfoMap();
            case 23: return BluetoothManager.auditionAlarmBellCall();
            case 24: return ImagePickerApi.Companion.g();
            case 25: return SharedPreferencesAsyncApi.Companion.k();
            case 26: return UrlLauncherApi.Companion.c();
            // Every unmatched index, including negatives and 27 or more, returns
            // DebugProbesImpl.a(). A wrong index therefore yields a value of an unexpected type
            // instead of an error at this point.
            default: return DebugProbesImpl.a();
        }
    }
}
