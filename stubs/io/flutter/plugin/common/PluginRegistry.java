// Stand-in for the Flutter embedding's PluginRegistry listeners (io.flutter is served by no
// registry here).
package io.flutter.plugin.common;

import android.content.Intent;

public interface PluginRegistry {
  interface NewIntentListener {
    boolean onNewIntent(Intent intent);
  }

  interface RequestPermissionsResultListener {
    boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
  }
}
