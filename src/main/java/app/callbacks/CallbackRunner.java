/*
 * Packs many kinds of deferred callback into one Runnable. The constructor stores a mode and a
 * target object. run() casts the target to the type that mode expects and passes it to the
 * matching static or instance method. The caller must pair mode and target correctly, because a
 * mismatch surfaces as a ClassCastException only when run() executes, not at construction. Modes
 * other than 9 and 10 fall through to the floating-window text-gravity call.
 */
package app.callbacks;

import com.welnolio.floating_translate_plugin.FloatingTranslatePlugin;
import com.braribex.iflytek_offline_speech.OfflineAeeManager;
import com.pelrarex.plugin.floating_window.FloatingWindow;

public final class CallbackRunner implements Runnable {
    public final Object target;
    public final int mode;

    /**
     * The mode comes first and the target second. The target is stored unchecked and is only cast
     * inside run().
     */
    public CallbackRunner(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void run() {
        // Each case returns right after its single call, so one run() fires exactly one callback.
        // Running the same instance again repeats that callback.
        switch (mode) {
            case 9:
                // Modes 9 and 10 pass the stored plugin or manager instance as the sole argument
                // of a static method on that same class.
                FloatingTranslatePlugin.scrollListToBottomNow((FloatingTranslatePlugin) target);
                return;
            case 10:
                OfflineAeeManager.releaseEngines((OfflineAeeManager) target);
                return;
            // Every mode not listed, including negative values, lands here, so it runs this call
            // instead of being ignored.
            default:
                FloatingWindow.adjustTextGravity((FloatingWindow) target);
                return;
        }
    }
}
