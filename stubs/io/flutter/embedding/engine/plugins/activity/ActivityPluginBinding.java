// Stand-in for the Flutter embedding's ActivityPluginBinding (io.flutter is served by no registry
// here).
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;
import io.flutter.plugin.common.PluginRegistry;

public interface ActivityPluginBinding {
  Activity getActivity();

  void addOnNewIntentListener(PluginRegistry.NewIntentListener listener);

  void removeOnNewIntentListener(PluginRegistry.NewIntentListener listener);

  void addRequestPermissionsResultListener(PluginRegistry.RequestPermissionsResultListener listener);

  void removeRequestPermissionsResultListener(PluginRegistry.RequestPermissionsResultListener listener);
}
