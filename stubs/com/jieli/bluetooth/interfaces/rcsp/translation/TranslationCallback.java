/* Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): translation events from the device. */
package com.jieli.bluetooth.interfaces.rcsp.translation;

import android.bluetooth.BluetoothDevice;
import com.jieli.bluetooth.bean.translation.AudioData;
import com.jieli.bluetooth.bean.translation.TranslationMode;

public interface TranslationCallback {
    void onModeChange(BluetoothDevice device, TranslationMode mode);

    void onReceiveAudioData(BluetoothDevice device, AudioData audioData);

    void onError(BluetoothDevice device, int code, String message);
}
