package com.pelvolin.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  @Test
  public void methodCallReachesRegisteredPluginAndRepliesToDart() {
    FlutterEngine engine = Robolectric.buildActivity(MainActivity.class).setup().get().getFlutterEngine();
    assertTrue(engine.getDartExecutor().getChannels().contains("floating_translate_plugin"));
    AtomicReference<Object> reply = new AtomicReference<>();
    new MethodChannel(engine.getDartSide(), "floating_translate_plugin")
        .invokeMethod("getPlatformVersion", null, new MethodChannel.Result() {
          @Override public void success(Object result) { reply.set(result); }
          @Override public void error(String code, String message, Object details) { reply.set(code); }
          @Override public void notImplemented() { reply.set("notImplemented"); }
        });
    assertEquals("Android 15", reply.get());
  }
}
