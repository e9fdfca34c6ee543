/*
 * One Function1 type serves thirty different one-argument calls. The mode fixed at construction
 * selects which static or companion method receives the argument, after the argument is cast to
 * that method's parameter type. Cases route to SystemBarStyle.Companion, AnimatorKt, photo-manager
 * database and filter helpers, Bluetooth plugin helpers, InstantKt, coroutine dispatcher keys and
 * DebugProbesImpl. No state is kept besides the mode, so each instance always does the same thing.
 */
package androidx.activity;

import android.animation.Animator;
import android.content.res.Resources;

import androidx.core.animation.AnimatorKt;

import com.braribex.iflytek_offline_speech.OfflineAeeLog;
import com.example.theme_helper.ThemeEngineHelper;
import com.pelrarex.plugin.floating_window.FloatingWindow;
import com.fluttercandies.photo_manager.core.PhotoManagerDeleteManager;
import com.fluttercandies.photo_manager.core.entity.filter.CommonFilterOption;
import com.fluttercandies.photo_manager.core.entity.filter.CustomOption;
import com.fluttercandies.photo_manager.core.entity.filter.OrderByCond;
import com.fluttercandies.photo_manager.core.utils.AndroidQDBUtils;
import com.fluttercandies.photo_manager.core.utils.DBUtils;
import com.fluttercandies.photo_manager.core.utils.IDBUtils;
import com.fluttercandies.photo_manager.core.utils.RequestTypeUtils;
import com.pelvolin.bluetoothmanager.plugin.BluetoothManager;
import com.pelvolin.bluetoothmanager.plugin.JieliCallCodecDirection;
import com.pelvolin.bluetoothmanager.plugin.JieliCallCodecSession;
import com.pelvolin.bluetoothmanager.plugin.JieliTranslationCoordinator;

import java.util.Map;

import kotlin.Result;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.time.InstantKt;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.ExecutorCoroutineDispatcher;
import kotlinx.coroutines.debug.internal.DebugProbesImpl;

public final class q_2 implements Function1 {
    public final int b;

    /**
     * For example, new q_2(12) sends every invoke argument, cast to String, to
     * JieliCallCodecDirection.ignoreLog and returns its result.
     */
    public q_2(int i) {
        b = i;
    }

    @Override
    public final Object invoke(Object obj) {
        // Each case returns the callee's result directly. A null argument passes every cast and
        // reaches the callee unchanged, while a non-null argument of the wrong type throws
        // ClassCastException before any call.
        switch (b) {
            case 0:
                return ((SystemBarStyle.Companion) null).b((Resources) obj);
            case 1:
                return ((SystemBarStyle.Companion) null).c((Resources) obj);
            case 2:
                return ((SystemBarStyle.Companion) null).a((Resources) obj);
            case 3:
                return AnimatorKt.b((Animator) obj);
            case 4:
                return AnimatorKt.a((Animator) obj);
            case 5:
                // Modes 5 and 11 both expect a boxed Byte but route to different classes'
                // formatHexByte methods.
                return OfflineAeeLog.formatHexByte((Byte) obj);
            case 6:
                return PhotoManagerDeleteManager.a((String) obj);
            case 7:
                // Modes 7 to 9 take the same String argument yet go to three separate database
                // utility classes, so the chosen mode decides which implementation runs.
                return AndroidQDBUtils.b((String) obj);
            case 8:
                return DBUtils.b((String) obj);
            case 9:
                return IDBUtils.a((String) obj);
            case 10:
                // Mode 10 casts to Integer, so a Long or another Number is rejected even if its
                // value would fit.
                return RequestTypeUtils.a((Integer) obj);
            case 11:
                return BluetoothManager.formatHexByte((Byte) obj);
            case 12:
                return JieliCallCodecDirection.ignoreLog((String) obj);
            case 13:
                return JieliCallCodecSession.discardLog((String) obj);
            case 14:
                // Modes 14 and 15 both take a Map and modes 16, 12 and 13 take a String; the map
                // is passed as a raw type with no key or value checks.
                return JieliTranslationCoordinator.discardSdkEvent((Map) obj);
            case 15:
                return JieliTranslationCoordinator.discardMapEvent((Map) obj);
            case 16:
                return JieliTranslationCoordinator.discardLogMessage((String) obj);
            case 17:
                // Modes 17 to 22 each take a boxed Character and call a different InstantKt
                // method, in the order b, e, c, a, f, d.
                return InstantKt.b((Character) obj);
            case 18:
                return InstantKt.e((Character) obj);
            case 19:
                return InstantKt.c((Character) obj);
            case 20:
                return InstantKt.a((Character) obj);
            case 21:
                return InstantKt.f((Character) obj);
            case 22:
                return InstantKt.d((Character) obj);
            case 23:
                return ((CoroutineDispatcher.Key) null).a((CoroutineContext.Element) obj);
            case 24:
                return ((ExecutorCoroutineDispatcher.Key) null).a((CoroutineContext.Element) obj);
            case 25:
                return DebugProbesImpl.b((DebugProbesImpl.CoroutineOwner) obj);
            case 26:
                return ThemeEngineHelper.b((Result) obj);
            case 27:
                return FloatingWindow.discardCallback((String) obj);
            case 28:
                // Mode 28 expects an OrderByCond rather than a CommonFilterOption, even though the
                // call goes through CommonFilterOption.a.
                return CommonFilterOption.a((OrderByCond) obj);
            default:
                // The default passes the argument uncast, so any mode outside 0 to 28 accepts
                // every input type here, unlike the listed cases, which cast first.
                return CustomOption.a(obj);
        }
    }
}
