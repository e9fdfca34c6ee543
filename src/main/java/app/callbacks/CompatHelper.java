/*
 * Collects small platform-API adapters together with one object that implements four callback
 * interfaces. The static helpers read a single Insets edge, cast an Object to a newer platform
 * type, return WindowInsets.CONSUMED, or set a window's cutout mode. Each instance method forwards
 * its interface call unchanged to a static method of that interface, of WorkSpec or of
 * ConstructorConstructor. Only construct() reads the stored mode.
 */
package app.callbacks;

import android.graphics.Insets;
import android.telephony.CellSignalStrengthNr;
import android.view.WindowInsets;
import android.view.WindowInsetsAnimation;
import android.view.WindowManager;
import android.window.OnBackInvokedDispatcher;

import androidx.arch.core.util.Function;
import androidx.work.impl.model.WorkSpec;

import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.ObjectConstructor;
import com.huawei.hms.network.embedded.ba;
import com.huawei.hms.network.embedded.da;
import com.huawei.hms.network.embedded.l9;
import com.huawei.hms.network.embedded.w8;
import com.huawei.hms.network.embedded.z9;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.List;

public final class CompatHelper implements l9, w8, Function, ObjectConstructor {
    public final int mode;

    public CompatHelper(int i) {
        mode = i;
    }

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

    @Override
    public Object apply(Object obj) {
        // Casts the input to List before delegating, so any other input type fails here rather
        // than inside WorkSpec.a.
        return WorkSpec.a((List) obj);
    }

    @Override
    public z9 b(da daVar, ba baVar) throws IOException {
        // Passes both arguments unchanged to the static w8.a; any IOException it raises propagates
        // to the caller.
        return w8.a(daVar, baVar);
    }

    @Override
    public Object construct() {
        // Mode 28 selects ConstructorConstructor.c(); every other mode, including 0, selects
        // ConstructorConstructor.i().
        switch (mode) {
            case 28:
                return ConstructorConstructor.c();
            default:
                return ConstructorConstructor.i();
        }
    }

    @Override
    public List lookup(String str) throws UnknownHostException {
        // Host lookup is delegated to l9.a, and an UnknownHostException from it reaches the caller
        // unchanged.
        return l9.a(str);
    }
}
