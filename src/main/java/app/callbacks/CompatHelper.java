/*
 * Collects small platform-API adapters. The static helpers read a single Insets edge, cast an
 * Object to a newer platform type, return WindowInsets.CONSUMED, or set a window's cutout mode.
 */
package app.callbacks;

import android.graphics.Insets;
import android.telephony.CellSignalStrengthNr;
import android.view.WindowInsets;
import android.view.WindowInsetsAnimation;
import android.view.WindowManager;
import android.window.OnBackInvokedDispatcher;

public final class CompatHelper {
    public static int getInsetsLeft(Insets insets) {
        return insets.left;
    }

    /**
     * The cast helpers do no check of their own: a wrong type throws ClassCastException, and null
     * passes through unchanged.
     */
    public static CellSignalStrengthNr toCellSignalStrengthNr(Object obj) {
        return (CellSignalStrengthNr) obj;
    }

    public static WindowInsets consumedInsets() {
        return WindowInsets.CONSUMED;
    }

    public static WindowInsetsAnimation toWindowInsetsAnimation(Object obj) {
        return (WindowInsetsAnimation) obj;
    }

    public static OnBackInvokedDispatcher toOnBackInvokedDispatcher(Object obj) {
        return (OnBackInvokedDispatcher) obj;
    }

    /**
     * Mutates the passed params in place and returns nothing, so the caller must still apply the
     * same object for the change to matter.
     */
    public static void setLayoutInDisplayCutoutMode(WindowManager.LayoutParams params, int layoutInDisplayCutoutMode) {
        params.layoutInDisplayCutoutMode = layoutInDisplayCutoutMode;
    }

    public static int getInsetsTop(Insets insets) {
        return insets.top;
    }

    public static int getInsetsRight(Insets insets) {
        return insets.right;
    }

    public static int getInsetsBottom(Insets insets) {
        return insets.bottom;
    }
}
