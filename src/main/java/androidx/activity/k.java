/*
 * Runnable that holds a receiver object c, a payload object e and an int d, then passes them on
 * run() to one of nine targets chosen by mode b. The targets are activity-result delivery, the ASR
 * and TTS handlers, BLE and SPP device callbacks, an OTA action callback, a Bluetooth plugin
 * decode callback, and a profile writer. Each target receives d in whatever argument position it
 * expects.
 */
package androidx.activity;

import android.bluetooth.BluetoothDevice;
import android.content.IntentSender;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.profileinstaller.DeviceProfileWriter;

import com.example.spark_chain.v3.asr.AsrHandler;
import com.example.spark_chain.v3.tts.TtsHandler;
import com.jieli.bluetooth.impl.BluetoothBle;
import com.jieli.bluetooth.impl.BluetoothSpp;
import com.jieli.jl_bt_ota.impl.BluetoothOTAManager;
import com.jieli.jl_bt_ota.interfaces.IActionCallback;
import com.pelvolin.bluetoothmanager.plugin.BluetoothManager;
import com.pelvolin.bluetoothmanager.plugin.BluetoothManager$onMethodCall$14$1;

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
     * For example, k(handler, text, 5, 2) stores c = handler, e = text, d = 5 and mode 2, so run()
     * calls AsrHandler.x(handler, text, 5).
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
            // Modes 0 and 1 use the same registry receiver and differ only in the payload: a
            // SynchronousResult in mode 0, a SendIntentException in mode 1. Each is delivered
            // together with d.
            case 0:
                ComponentActivity$activityResultRegistry$1 componentActivity$activityResultRegistry$1 = (ComponentActivity$activityResultRegistry$1) c;
                ActivityResultContract.SynchronousResult synchronousResult = (ActivityResultContract.SynchronousResult) e;
                ComponentActivity$activityResultRegistry$1.d(componentActivity$activityResultRegistry$1, d, synchronousResult);
                return;
            case 1:
                ComponentActivity$activityResultRegistry$1 componentActivity$activityResultRegistry$12 = (ComponentActivity$activityResultRegistry$1) c;
                IntentSender.SendIntentException sendIntentException = (IntentSender.SendIntentException) e;
                ComponentActivity$activityResultRegistry$1.c(componentActivity$activityResultRegistry$12, d, sendIntentException);
                return;
            case 2:
                AsrHandler.x((AsrHandler) c, (String) e, d);
                return;
            case 3:
                TtsHandler.r((TtsHandler) c, (String) e, d);
                return;
            case 4:
                ((BluetoothBle) c).a((BluetoothDevice) e, d);
                return;
            case 5:
                ((BluetoothSpp) c).b((BluetoothDevice) e, d);
                return;
            case 6:
                // Here c must be the IActionCallback and e a raw byte array, with d passed after
                // both.
                BluetoothOTAManager.e((IActionCallback) c, (byte[]) e, d);
                return;
            case 7:
                // Mode 7 requires e to be a boxed Integer and places d between the manager and
                // that value.
                BluetoothManager$onMethodCall$14$1.invokeDecodeComplete((BluetoothManager) c, d, (Integer) e);
                return;
            default:
                // The default casts only c. It calls method b on the writer's field b, passing d
                // first and e as an uncast Object.
                DeviceProfileWriter deviceProfileWriter = (DeviceProfileWriter) c;
                Object values = e;
                deviceProfileWriter.b.b(d, values);
                return;
        }
    }
}
