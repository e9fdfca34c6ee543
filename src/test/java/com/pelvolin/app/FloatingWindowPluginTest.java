/*
 * Checks the floating window plugin's lifecycle over its method and event channels. setContent is
 * refused with STATE_ERROR before show and after close. In between, it sets the overlay's first
 * TextView. Clicking the close button sends onClose and removes the overlay from its parent.
 */
package com.pelvolin.app;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class FloatingWindowPluginTest {
  private final Dart dart = new Dart();

  @Test
  public void showsSetsContentAndClosesTheService() throws Exception {
    // Listening first ensures the onClose event is collected when the button is clicked later.
    List<Object> events = dart.listen("floating_window/events");
    assertEquals("error:STATE_ERROR", dart.call("floating_window", "setContent", Map.of("content", "early")));
    assertEquals(true, dart.call("floating_window", "show", null));
    assertEquals(true, dart.call("floating_window", "setContent", Map.of("content", "Hello there")));
    WindowManager windows = RuntimeEnvironment.getApplication().getSystemService(WindowManager.class);
    List<android.view.View> views = ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews();
    ViewGroup overlay = (ViewGroup) views.get(views.size() - 1);
    assertEquals("Hello there", ((TextView) overlay.getChildAt(0)).getText().toString());
    // The close button is the overlay's last child.
    overlay.getChildAt(1).performClick();
    // Run here just as Dart.call runs it after each reply, since the click happens outside any
    // call.
    dart.services.run();
    assertEquals(List.of("onClose"), events);
    assertEquals(null, overlay.getParent());
    assertEquals("error:STATE_ERROR", dart.call("floating_window", "setContent", Map.of("content", "late")));
  }
}
