/* Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): what the app-side translator reports. */
package com.jieli.bluetooth.interfaces.rcsp.translation;

import com.jieli.bluetooth.bean.translation.TranslationResult;

public interface AITranslationCallback {
    void onStart();

    void onStop(int code, String message);

    void onTranslateResult(TranslationResult result);

    void onTranslateError(long id, int code, String message);
}
