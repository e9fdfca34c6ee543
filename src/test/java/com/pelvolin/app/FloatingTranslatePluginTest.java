package com.pelvolin.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class FloatingTranslatePluginTest {
  private final Dart dart = new Dart();
  private final List<String> toDart = new ArrayList<>();

  {
    new MethodChannel(dart.engine.getDartSide(), "floating_translate_plugin").setMethodCallHandler(
        (MethodCall call, MethodChannel.Result result) -> toDart.add(call.method + " " + call.arguments));
  }

  @Test
  public void showUpdateHide() throws Exception {
    ShadowSettings.setCanDrawOverlays(true);
    assertEquals(true, dart.call("floating_translate_plugin", "showFloatingWindow", Map.of("srcLanguage", "en")));
    assertEquals(true, dart.call("floating_translate_plugin", "isFloatingWindowShown", null));
    assertEquals(true, dart.call("floating_translate_plugin", "updateFloatingContent", Map.of("text", "hi")));
    assertEquals(false, dart.call("floating_translate_plugin", "hideFloatingWindow", null));
    assertEquals(false, dart.call("floating_translate_plugin", "isFloatingWindowShown", null));
    assertEquals(List.of("onFloatingWindowVisibilityChanged {shown=true}", "onFloatingWindowVisibilityChanged {shown=false}"), toDart);
  }

  @Test
  public void showWithoutOverlayPermissionAsksForIt() throws Exception {
    ShadowSettings.setCanDrawOverlays(false);
    assertEquals(false, dart.call("floating_translate_plugin", "showFloatingWindow", null));
    assertTrue(toDart.contains("onFloatingWindowPermissionRequired null"));
  }
}
