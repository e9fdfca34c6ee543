/*
 * Routes each incoming Flutter method call to one of two static plugin handlers, chosen by the
 * integer mode fixed at construction.
 */
package xyz.lanreria.audioplayers;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public final class b implements MethodChannel.MethodCallHandler {
    public final int b;
    public final AudioplayersPlugin c;

    public b(final AudioplayersPlugin plugin, final int mode) {
        this.b = mode;
        this.c = plugin;
    }

    @Override
    public final void onMethodCall(final MethodCall methodCall, final MethodChannel.Result result) {
        // Only mode 0 selects the first handler; every other value, negative ones included, falls
        // through to the second.
        switch (b) {
            case 0:
                AudioplayersPlugin.a(c, methodCall, result);
                return;
            default:
                AudioplayersPlugin.f(c, methodCall, result);
                
        }
    }
}
