/*
 * Packs many kinds of deferred callback into one Runnable. The constructor stores a mode and a
 * target object. run() casts the target to the type that mode expects and passes it to the
 * matching static or instance method. The caller must pair mode and target correctly, because a
 * mismatch surfaces as a ClassCastException only when run() executes, not at construction. Modes
 * outside 0 to 20 fall through to the floating-window text-gravity call.
 */
package app.callbacks;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.util.Consumer;
import androidx.room.InvalidationTracker;
import androidx.window.area.WindowAreaControllerImpl;
import androidx.window.area.WindowAreaPresentationSessionCallback;
import androidx.window.area.WindowAreaSessionCallback;
import androidx.window.layout.adapter.extensions.ExtensionWindowBackendApi0;
import androidx.work.CoroutineWorker;
import androidx.work.impl.workers.ConstraintTrackingWorker;

import com.welnolio.floating_translate_plugin.FloatingTranslatePlugin;
import com.bumptech.glide.request.FutureTarget;
import com.braribex.iflytek_offline_speech.OfflineAeeManager;
import com.pelrarex.plugin.floating_window.FloatingWindow;
import com.fluttercandies.photo_manager.core.PhotoManager;
import com.huawei.hms.network.embedded.ad;
import com.huawei.hms.network.embedded.fb;
import com.jieli.bluetooth.bean.data.SendDataInfo;
import com.jieli.bluetooth.impl.rcsp.task.CreateFileTask;
import com.jieli.bluetooth.tool.DataHandler;
import com.bririlor.scanner2.QRScannerView;
import com.pelvolin.bluetooth.manager.DeviceOpHandler;
import com.pelvolin.bluetooth.manager.JLAudioV2ManagerV0_3;

import io.flutter.plugin.platform.PlatformViewsController;
import io.github.ponnamkarthik.toast.fluttertoast.MethodCallHandlerImpl;

import kotlinx.coroutines.Job;

public final class CallbackRunner implements Runnable {
    public final Object target;
    public final int mode;

    /**
     * The mode comes first and the target second. The target is stored unchecked and is only cast
     * inside run().
     */
    public CallbackRunner(int i, Object obj) {
        mode = i;
        target = obj;
    }

    @Override
    public final void run() {
        // Each case returns right after its single call, so one run() fires exactly one callback.
        // Running the same instance again repeats that callback.
        switch (mode) {
            case 0:
                ad.a((ad) target);
                return;
            case 1:
                fb.a((fb) target);
                return;
            case 2:
                ((ResourcesCompat.FontCallback) target).getClass();
                return;
            case 3:
                ((InvalidationTracker) target).onAutoCloseCallback$room_runtime_release();
                return;
            case 4:
                WindowAreaControllerImpl.b((WindowAreaPresentationSessionCallback) target);
                return;
            case 5:
                WindowAreaControllerImpl.a((WindowAreaSessionCallback) target);
                return;
            case 6:
                WindowAreaControllerImpl.RearDisplaySessionConsumer.b((WindowAreaControllerImpl.RearDisplaySessionConsumer) target);
                return;
            case 7:
                ExtensionWindowBackendApi0.a((Consumer) target);
                return;
            case 8:
                CoroutineWorker.a((CoroutineWorker) target);
                return;
            case 9:
                // Modes 9 and 10 pass the stored plugin or manager instance as the sole argument
                // of a static method on that same class.
                FloatingTranslatePlugin.scrollListToBottomNow((FloatingTranslatePlugin) target);
                return;
            case 10:
                OfflineAeeManager.releaseEngines((OfflineAeeManager) target);
                return;
            case 11:
                // Mode 11 expects the target to be a Glide FutureTarget, not a PhotoManager, even
                // though the call goes through PhotoManager.a.
                PhotoManager.a((FutureTarget) target);
                return;
            case 12:
                ((CreateFileTask) target).c();
                return;
            case 13:
                DataHandler.b((SendDataInfo) target);
                return;
            case 14:
                DeviceOpHandler.b((DeviceOpHandler) target);
                return;
            case 15:
                JLAudioV2ManagerV0_3.OnJlaV2EeCodeStreamStateCallback.a((JLAudioV2ManagerV0_3.OnJlaV2EeCodeStreamStateCallback) target);
                return;
            case 16:
                PlatformViewsController.b((PlatformViewsController) target);
                return;
            case 17:
                MethodCallHandlerImpl.a((MethodCallHandlerImpl) target);
                return;
            case 18:
                QRScannerView.c((QRScannerView) target);
                return;
            case 19:
                // Modes 19 and 20 both call into ConstraintTrackingWorker but expect different
                // targets: 19 takes the worker itself and 20 takes a coroutine Job.
                ConstraintTrackingWorker.b((ConstraintTrackingWorker) target);
                return;
            case 20:
                ConstraintTrackingWorker.a((Job) target);
                return;
            // Every mode not listed, including negative values and values above 20, lands here, so
            // it runs this call instead of being ignored.
            default:
                FloatingWindow.adjustTextGravity((FloatingWindow) target);
                return;
        }
    }
}
