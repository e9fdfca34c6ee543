/*
 * Launches MainActivity and checks that its engine has the floating translate channel registered.
 * It also checks that a getPlatformVersion call made through that channel reaches the plugin and
 * gets its reply back.
 */
package com.pelvolin.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  @Test
  public void methodCallReachesRegisteredPluginAndRepliesToDart() throws Exception {
    Dart dart = new Dart();
    assertTrue(dart.engine.getDartExecutor().getChannels().contains("floating_translate_plugin"));
    assertEquals("Android 15", dart.call("floating_translate_plugin", "getPlatformVersion", null));
  }
}
