/*
 * Bundles single-method callback interfaces into one class. Each instance holds a kind code and
 * one target object, and each interface method casts target to the type it needs and forwards the
 * call. Only onCallback reads kind, so one interface can map to two actions. A caller must pair a
 * target of the matching type with the interface it hands the instance to, or that method's cast
 * throws ClassCastException.
 */
package dev.sytetia.workmanager;

import com.jieli.bluetooth.tool.callback.CbBasicHelper;
import com.jieli.filebrowse.interfaces.FileObserver;
import com.melleria.plugin.native_handler.NativeHandlerMethodHandler;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.List;

public final class DelegatingCallback
  implements CbBasicHelper.ICallbackHandler,
             MethodChannel.MethodCallHandler {
  // Selects which of the merged callbacks an instance performs where one interface has several.
  public final int kind;
  /**
   * The object every method casts and delegates to. Its required type depends on which interface
   * method is invoked, and it stays fixed for the instance's lifetime.
   */
  public final Object target;

  public DelegatingCallback(int kind, Object target) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public void onCallback(Object observer) {
    // Kind 8 hands target to the observer's onFileReceiver as a List. Any other kind passes it to
    // onSdCardStatusChange, so there target must be an ArrayList.
    switch (kind) {
      case 8: {
        ((FileObserver) observer).onFileReceiver((List) target);
        return;
      }

      default: {
        ((FileObserver) observer).onSdCardStatusChange((ArrayList) target);
        return;
      }
    }
  }

  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    ((NativeHandlerMethodHandler) target).onMethodCall(call, result);
  }
}
