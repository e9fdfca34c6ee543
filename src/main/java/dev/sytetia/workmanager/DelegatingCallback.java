/*
 * Bundles many single-method callback interfaces into one class. Each instance holds a kind code
 * and one target object, and each interface method casts target to the type it needs and forwards
 * the call. Only construct and onCallback read kind, so one interface can map to two actions; the
 * other methods ignore it. A caller must pair a target of the matching type with the interface it
 * hands the instance to, or that method's cast throws ClassCastException. Location outcomes arrive
 * through onSuccess, onFailure and onComplete, which reply to a LocationResultForwarder or to a
 * Flutter method-channel result.
 */
package dev.sytetia.workmanager;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.location.Location;
import android.view.View;

import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.work.impl.WorkDatabase;

import com.baseflow.geolocator.errors.ErrorCodes;
import com.baseflow.geolocator.location.FlutterLocationServiceListener;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.ObjectConstructor;
import com.huawei.hms.network.embedded.m9;
import com.huawei.hms.network.embedded.z8;
import com.jieli.bluetooth.impl.BluetoothSpp;
import com.jieli.bluetooth.impl.RcspAuth;
import com.jieli.bluetooth.impl.rcsp.RcspOpImpl;
import com.jieli.bluetooth.tool.callback.CbBasicHelper;
import com.jieli.bluetooth.tool.spp.ConnectionSppThread;
import com.jieli.filebrowse.interfaces.FileObserver;
import com.melleria.plugin.native_handler.NativeHandlerMethodHandler;

import geo.LocationResultForwarder;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.util.ViewUtils;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.internal.Util;

public final class DelegatingCallback
  implements m9.b,
             SupportSQLiteOpenHelper.Factory,
             ObjectConstructor,
             ConnectionSppThread.OnSppConnectionListener,
             RcspAuth.IRcspAuthOp,
             CbBasicHelper.ICallbackHandler,
             MethodChannel.MethodCallHandler,
             OnCompleteListener,
             OnSuccessListener,
             OnFailureListener,
             ViewUtils.ViewVisitor,
             EventListener.Factory {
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
  public m9 create(z8 call) {
    return m9.a((m9) target, call);
  }

  @Override
  public EventListener create(Call call) {
    return Util.a((EventListener) target, call);
  }

  @Override
  public SupportSQLiteOpenHelper create(SupportSQLiteOpenHelper.Configuration configuration) {
    return ((WorkDatabase.Companion) null).a((Context) target, configuration);
  }

  @Override
  public Object construct() {
    // Kind 3 treats target as a Class and passes it to ConstructorConstructor.k. Any other kind
    // treats it as a reflective Constructor and passes it to ConstructorConstructor.l.
    switch (kind) {
      case 3: {
        return ConstructorConstructor.k((Class) target);
      }

      default: {
        return ConstructorConstructor.l((Constructor) target);
      }
    }
  }

  @Override
  public boolean sendAuthDataToDevice(BluetoothDevice device, byte[] data) {
    // Authentication bytes go out through the RCSP operator's ordinary sendDataToDevice path, and
    // its boolean result is returned unchanged.
    return ((RcspOpImpl) target).sendDataToDevice(device, data);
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
  public void onConnection(BluetoothDevice device, UUID uuid, int code, BluetoothSocket socket) {
    ((BluetoothSpp) target).a(device, uuid, code, socket);
  }

  /**
   * The exception is not forwarded; every failure maps to the fixed errorWhileAcquiringPosition
   * code.
   */
  @Override
  public void onFailure(Exception exception) {
    ((LocationResultForwarder) target).onError(ErrorCodes.errorWhileAcquiringPosition);
  }

  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    ((NativeHandlerMethodHandler) target).onMethodCall(call, result);
  }

  /**
   * Replies on the listener's stored method-channel result. It sends true when the settings
   * response reports GPS or network location as usable and false otherwise. When there is no
   * response it sends a locationServicesDisabled error.
   */
  @Override
  public void onComplete(Task task) {
    FlutterLocationServiceListener listener = (FlutterLocationServiceListener) target;
    ErrorCodes errorCode = ErrorCodes.locationServicesDisabled;
    MethodChannel.Result result = listener.a;
    if (!task.i()) {
      result.error(errorCode.toString(), errorCode.b(), null);
    }
    LocationSettingsResponse response = (LocationSettingsResponse) task.g();
    if (response != null) {
      LocationSettingsStates states = response.a.c;
      // A null states object counts as unusable for both providers. For example, b false and c
      // true gives success(true), while null states give success(false).
      boolean isGpsUsable = states != null && states.b;
      boolean isNetworkUsable = states != null && states.c;

      result.success(isGpsUsable || isNetworkUsable);
    } else {
      result.error(errorCode.toString(), errorCode.b(), null);
    }
  }

  /**
   * The success value must be a Location; it goes straight to onLocation.
   */
  @Override
  public void onSuccess(Object result) {
    ((LocationResultForwarder) target).onLocation((Location) result);
  }

  @Override
  public boolean run(View view) {
    // Target must be a Class array, which ViewUtils.b receives together with each visited view.
    return ViewUtils.b((Class[]) target, view);
  }
}
