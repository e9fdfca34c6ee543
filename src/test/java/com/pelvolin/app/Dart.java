package com.pelvolin.app;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;
import java.util.concurrent.atomic.AtomicReference;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** Plays the Dart side for the tests: calls a method on MainActivity's engine and waits for the reply. */
final class Dart {
  final FlutterEngine engine = Robolectric.buildActivity(MainActivity.class).setup().get().getFlutterEngine();

  /** Returns the reply; an error comes back as "error:CODE", notImplemented as "notImplemented". */
  Object call(String channel, String method, Object arguments) throws InterruptedException {
    AtomicReference<Object> reply = new AtomicReference<>();
    new MethodChannel(engine.getDartSide(), channel).invokeMethod(method, arguments, new MethodChannel.Result() {
      @Override public void success(Object result) { reply.set(result == null ? "null" : result); }
      @Override public void error(String code, String message, Object details) { reply.set("error:" + code); }
      @Override public void notImplemented() { reply.set("notImplemented"); }
    });
    for (int wait = 0; wait < 1000 && reply.get() == null; wait++) {
      ShadowLooper.idleMainLooper();
      Thread.sleep(10);
    }
    return reply.get();
  }
}
