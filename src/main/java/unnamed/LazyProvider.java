/*
 * Implements Kotlin's Function0 so one class can stand in for many no-argument suppliers. The
 * index fixed at construction picks one value, and invoke returns it as Object. Indexes 3 to 19
 * return the message codecs of the plugins' Flutter and host API classes; 21 to 23 give Bluetooth
 * plugin values. Each invoke repeats the call, since the class stores no result of its own.
 */
package unnamed;

import com.example.spark_chain.v3.core.SparkChainPigeonCodec;
import com.velvezo.plugins.azurespeech.core.AzureSpeechPigeonCodec;
import com.pelvolin.bluetoothmanager.plugin.BluetoothManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

// Produces lazily initialised values, selected by index.
public final class LazyProvider implements Function0 {
    /**
     * Final and set once, so a given instance always takes the same branch. Values below 3 or
     * above 23 select the default.
     */
    public final int index;

    public LazyProvider(int index) {
        this.index = index;
    }

    @Override
    public final Object invoke() {
        // The erased Object result leaves casting to the caller.
        switch (index) {
            // Indexes 3 to 11 give the codec that every spark_chain API shares, 14 to 19 the one
            // that every Azure speech API shares.
            case 3: return SparkChainPigeonCodec.INSTANCE;
            case 4: return SparkChainPigeonCodec.INSTANCE;
            case 5: return SparkChainPigeonCodec.INSTANCE;
            case 6: return SparkChainPigeonCodec.INSTANCE;
            case 7: return SparkChainPigeonCodec.INSTANCE;
            case 8: return SparkChainPigeonCodec.INSTANCE;
            case 9: return SparkChainPigeonCodec.INSTANCE;
            case 10: return SparkChainPigeonCodec.INSTANCE;
            case 11: return SparkChainPigeonCodec.INSTANCE;
            case 14: return AzureSpeechPigeonCodec.INSTANCE;
            case 15: return AzureSpeechPigeonCodec.INSTANCE;
            case 16: return AzureSpeechPigeonCodec.INSTANCE;
            case 17: return AzureSpeechPigeonCodec.INSTANCE;
            case 18: return AzureSpeechPigeonCodec.INSTANCE;
            case 19: return AzureSpeechPigeonCodec.INSTANCE;
            // Index 21 is the empty onStarted default of AndroidJlaV2StreamCodec; 22 and 23 call
            // helpers on the Bluetooth plugin rather than codec factories.
            case 21: return Unit.INSTANCE;
            case 22: return BluetoothManager.deviceInfoMap();
            case 23: return BluetoothManager.auditionAlarmBellCall();
            // Every unmatched index returns null; its call lay in other apps' plugins.
            default: return null;
        }
    }
}
