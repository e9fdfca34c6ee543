/* Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): the app-side translator the SDK drives. */
package com.jieli.bluetooth.interfaces.rcsp.translation;

import com.jieli.bluetooth.bean.translation.AudioData;
import com.jieli.bluetooth.bean.translation.TranslationMode;

public interface IAITranslationApi {
    boolean isWorking();

    void startTranslating(TranslationMode mode, AITranslationCallback callback);

    void stopTranslating();

    void writeAudio(AudioData audioData);
}
