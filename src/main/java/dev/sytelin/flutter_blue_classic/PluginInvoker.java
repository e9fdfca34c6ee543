/*
 * Kotlin two-argument function that binds a plugin, a string argument and a method-channel result.
 * On invoke it receives a permission-granted flag and a list of permission strings, then passes
 * all five values to a static plugin method. Kind 0 selects b and any other kind selects h, and
 * that method's return value is passed back unchanged.
 */
package dev.sytelin.flutter_blue_classic;

import io.flutter.plugin.common.MethodChannel;

import java.util.List;

import kotlin.jvm.functions.Function2;

public final class PluginInvoker
  implements Function2 {
  public final int kind;
  public final FlutterBlueClassicPlugin plugin;
  public final String argument;
  public final MethodChannel.Result result;

  public PluginInvoker(FlutterBlueClassicPlugin plugin, String argument, MethodChannel.Result result, int kind) {
    this.kind = kind;
    this.plugin = plugin;
    this.argument = argument;
    this.result = result;
  }

  @Override
  public final Object invoke(Object t1, Object t2) {
    int kind = this.kind;
    // The first argument must be a Boolean and the second a List of strings, or the casts throw
    // ClassCastException. A null first argument throws NullPointerException on unboxing.
    boolean permissionGranted = ((Boolean) t1).booleanValue();
    List<String> permissions = (List<String>) t2;
    switch (kind) {
      case 0: {
        return FlutterBlueClassicPlugin.b(plugin, argument, result, permissionGranted, permissions);
      }

      default: {
        return FlutterBlueClassicPlugin.h(plugin, argument, result, permissionGranted, permissions);
      }
    }
  }
}
