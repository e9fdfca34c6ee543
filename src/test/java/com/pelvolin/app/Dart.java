package com.pelvolin.app;

import androidx.startup.InitializationProvider;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.FlutterException;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardMethodCodec;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** Plays the Dart side for the tests: calls a method on MainActivity's engine and waits for the reply. */
final class Dart {
  final FlutterEngine engine;
  final Launcher.Services services = new Launcher.Services();

  Dart() {
    // Android starts the manifest's content providers with the process; Robolectric leaves that to us.
    Robolectric.setupContentProvider(InitializationProvider.class, "com.pelvolin.app.androidx-startup");
    engine = Robolectric.buildActivity(MainActivity.class).setup().get().getFlutterEngine();
  }

  /** Returns the reply; an error comes back as "error:CODE", notImplemented as "notImplemented". */
  Object call(String channel, String method, Object arguments) throws Exception {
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
    ShadowLooper.idleMainLooper();
    services.run();
    return reply.get();
  }

  /** Listens on an event channel; its events are collected, an error as "error:CODE". */
  List<Object> listen(String channel) throws Exception {
    List<Object> events = new CopyOnWriteArrayList<>();
    engine.getDartSide().setMessageHandler(channel, (message, reply) -> {
      try {
        events.add(StandardMethodCodec.INSTANCE.decodeEnvelope(message));
      } catch (FlutterException e) {
        events.add("error:" + e.code);
      }
      reply.reply(null);
    });
    call(channel, "listen", null);
    return events;
  }
}
