/*
 * Runnable that holds a receiver object c, a payload object e and an int d, then passes them on
 * run() to one of four targets chosen by mode b: the ASR and TTS handlers' start failures, the BLE
 * connection callback and a Bluetooth plugin decode callback. Each target receives d in whatever
 * argument position it expects.
 */
package androidx.activity;

import android.bluetooth.BluetoothDevice;

import com.example.spark_chain.v3.asr.AsrHandler;
import com.example.spark_chain.v3.tts.TtsHandler;
import com.jieli.bluetooth.impl.BluetoothBle;
import com.pelvolin.bluetoothmanager.plugin.BluetoothManager;
import com.pelvolin.bluetoothmanager.plugin.BluetoothManagerOnMethodCall141;

public final class k implements Runnable {
    public final Object c;
    public final int b;
    public final int d;
    public final Object e;

    /**
     * Both constructors fill the same four fields and always take the mode last; they differ only
     * in whether the int or the payload comes second.
     */
    public k(Object obj, int i, Object obj2, int i2) {
        b = i2;
        c = obj;
        d = i;
        e = obj2;
    }

    /**
     * For example, k(handler, "a1", 5, 2) stores c = handler, e = "a1", d = 5 and mode 2, so run()
     * reports "start failed: 5" for instance a1.
     */
    public k(Object obj, Object obj2, int i, int i2) {
        b = i2;
        c = obj;
        e = obj2;
        d = i;
    }

    @Override
    public final void run() {
        switch (b) {
            case 2:
                // A recognizer or voice that failed to start reports the SDK's code for the
                // instance, as its synchronous start does.
                ((AsrHandler) c).getFlutterApi().onError((String) e, "start failed: " + d);
                return;
            case 3:
                ((TtsHandler) c).getFlutterApi().onError((String) e, "tts failed: " + d);
                return;
            case 4:
                ((BluetoothBle) c).notifyBleConnection((BluetoothDevice) e, d);
                return;
            case 7:
                // Mode 7 requires e to be a boxed Integer and places d between the manager and
                // that value.
                BluetoothManagerOnMethodCall141.invokeDecodeComplete((BluetoothManager) c, d, (Integer) e);
                return;
            // The other modes' calls lay in androidx.activity, the Jieli SDK's helpers and
            // profileinstaller.
            default:
                return;
        }
    }
}
