// Stand-in for the Flutter embedding's FlutterEngine (io.flutter is served by no registry here).
// There is no Dart VM: getDartSide() is the messenger through which a caller plays the Dart app.
package io.flutter.embedding.engine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class FlutterEngine implements PluginRegistry, ActivityPluginBinding {
  private final DartExecutor dartExecutor;
  private final DartExecutor dartSide;
  private final FlutterPlugin.FlutterPluginBinding pluginBinding;
  private final Map<Class<?>, FlutterPlugin> plugins = new LinkedHashMap<>();
  private final List<io.flutter.plugin.common.PluginRegistry.NewIntentListener> newIntentListeners =
      new CopyOnWriteArrayList<>();
  private final List<io.flutter.plugin.common.PluginRegistry.RequestPermissionsResultListener> permissionListeners =
      new CopyOnWriteArrayList<>();
  private Activity activity;

  /**
   * Registers no plugins here, whereas the real engine by default adds those of the generated
   * plugin registrant.
   */
  public FlutterEngine(Context context) {
    DartExecutor[] pair = DartExecutor.createPair();
    dartExecutor = pair[0];
    dartSide = pair[1];
    pluginBinding = new FlutterPlugin.FlutterPluginBinding(context.getApplicationContext(), dartExecutor);
  }

  public DartExecutor getDartExecutor() {
    return dartExecutor;
  }

  public DartExecutor getDartSide() {
    return dartSide;
  }

  public PluginRegistry getPlugins() {
    return this;
  }

  @Override
  public void add(FlutterPlugin plugin) {
    if (plugins.containsKey(plugin.getClass())) return;
    plugins.put(plugin.getClass(), plugin);
    plugin.onAttachedToEngine(pluginBinding);
    if (activity != null && plugin instanceof ActivityAware) ((ActivityAware) plugin).onAttachedToActivity(this);
  }

  @Override
  public boolean has(Class<? extends FlutterPlugin> pluginClass) {
    return plugins.containsKey(pluginClass);
  }

  public void attachToActivity(Activity activity) {
    this.activity = activity;
    for (FlutterPlugin plugin : plugins.values()) {
      if (plugin instanceof ActivityAware) ((ActivityAware) plugin).onAttachedToActivity(this);
    }
  }

  public void detachFromActivity() {
    for (FlutterPlugin plugin : plugins.values()) {
      if (plugin instanceof ActivityAware) ((ActivityAware) plugin).onDetachedFromActivity();
    }
    activity = null;
  }

  public void destroy() {
    for (FlutterPlugin plugin : plugins.values()) plugin.onDetachedFromEngine(pluginBinding);
    plugins.clear();
  }

  public void onNewIntent(Intent intent) {
    for (io.flutter.plugin.common.PluginRegistry.NewIntentListener l : newIntentListeners) {
      // Stops at the first listener that returns true, whereas Flutter's activity binding calls
      // every listener.
      if (l.onNewIntent(intent)) return;
    }
  }

  @Override
  public Activity getActivity() {
    return activity;
  }

  @Override
  public void addOnNewIntentListener(io.flutter.plugin.common.PluginRegistry.NewIntentListener listener) {
    newIntentListeners.add(listener);
  }

  @Override
  public void removeOnNewIntentListener(io.flutter.plugin.common.PluginRegistry.NewIntentListener listener) {
    newIntentListeners.remove(listener);
  }

  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    for (io.flutter.plugin.common.PluginRegistry.RequestPermissionsResultListener l : permissionListeners) {
      // Stops at the first listener that returns true, whereas Flutter's activity binding calls
      // every listener and reports whether any consumed the result.
      if (l.onRequestPermissionsResult(requestCode, permissions, grantResults)) return;
    }
  }

  @Override
  public void addRequestPermissionsResultListener(io.flutter.plugin.common.PluginRegistry.RequestPermissionsResultListener listener) {
    permissionListeners.add(listener);
  }

  @Override
  public void removeRequestPermissionsResultListener(io.flutter.plugin.common.PluginRegistry.RequestPermissionsResultListener listener) {
    permissionListeners.remove(listener);
  }
}
