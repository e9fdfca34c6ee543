/*
 * Runnable that holds a receiver object target, a payload object payload and an int value, then
 * passes them on run() to one of four targets chosen by mode: the ASR and TTS handlers' start failures, the BLE
 * connection callback and a Bluetooth plugin decode callback. Each target receives value in whatever
 * argument position it expects.
 */
package androidx.activity;

import android.bluetooth.BluetoothDevice;

import com.example.spark_chain.v3.asr.AsrHandler;
import com.example.spark_chain.v3.tts.TtsHandler;
import com.jieli.bluetooth.impl.BluetoothBle;
import com.pelvolin.bluetoothmanager.plugin.BluetoothManager;
import com.pelvolin.bluetoothmanager.plugin.TranslationDecodeListener;

public final class IntCallRunnable implements Runnable {
    public final Object target;
    public final int mode;
    public final int value;
    public final Object payload;

    /**
     * Both constructors fill the same four fields and always take the mode last; they differ only
     * in whether the int or the payload comes second.
     */
    public IntCallRunnable(Object target, int value, Object payload, int mode) {
        this.mode = mode;
        this.target = target;
        this.value = value;
        this.payload = payload;
    }

    /**
     * For example, IntCallRunnable(handler, "a1", 5, 2) stores target = handler, payload = "a1",
     * value = 5 and mode 2, so run()
     * reports "start failed: 5" for instance a1.
     */
    public IntCallRunnable(Object target, Object payload, int value, int mode) {
        this.mode = mode;
        this.target = target;
        this.payload = payload;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 2:
                // A recognizer or voice that failed to start reports the SDK's code for the
                // instance, as its synchronous start does.
                ((AsrHandler) target).getFlutterApi().onError((String) payload, "start failed: " + value);
                return;
            case 3:
                ((TtsHandler) target).getFlutterApi().onError((String) payload, "tts failed: " + value);
                return;
            case 4:
                ((BluetoothBle) target).notifyBleConnection((BluetoothDevice) payload, value);
                return;
            case 7:
                // Mode 7 requires payload to be a boxed Integer and places value between the
                // manager and that Integer.
                TranslationDecodeListener.invokeDecodeComplete((BluetoothManager) target, value, (Integer) payload);
                return;
            // The other modes' calls lay in androidx.activity, the Jieli SDK's helpers and
            // profileinstaller.
            default:
                return;
        }
    }
}
