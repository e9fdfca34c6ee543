/*
 * Drives the floating translate overlay through its method channel from the Dart side. It checks
 * both the replies and the calls the plugin makes back to Dart. Each test first grants or denies
 * overlay permission through the Settings shadow. It then takes the overlay as the last view the
 * WindowManager shadow holds and works on it directly: dragging its top bar, clicking close, or
 * laying it out to check scrolling. findByText walks the view tree to reach the buttons and the
 * scroll view.
 */
package com.pelvolin.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.TextView;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class FloatingTranslatePluginTest {
  private final Dart dart = new Dart();
  /**
   * Each call the plugin makes to Dart, stored as the method name, a space and the arguments'
   * toString, e.g. "onFloatingWindowVisibilityChanged {shown=true}"; null arguments print as
   * "null".
   */
  private final List<String> toDart = new ArrayList<>();

  {
    // Registered in the instance initializer so it is in place before any test method runs; the
    // handler never answers the result, as the assertions read only toDart.
    new MethodChannel(dart.engine.getDartSide(), "floating_translate_plugin").setMethodCallHandler(
        (MethodCall call, MethodChannel.Result result) -> toDart.add(call.method + " " + call.arguments));
  }

  @Test
  public void showUpdateHide() throws Exception {
    ShadowSettings.setCanDrawOverlays(true);
    assertEquals(true, dart.call("floating_translate_plugin", "showFloatingWindow", Map.of("srcLanguage", "en")));
    assertEquals(true, dart.call("floating_translate_plugin", "isFloatingWindowShown", null));
    assertEquals(true, dart.call("floating_translate_plugin", "updateFloatingContent", Map.of("text", "hi")));
    // hideFloatingWindow is expected to answer false, matching the isFloatingWindowShown reply
    // that follows.
    assertEquals(false, dart.call("floating_translate_plugin", "hideFloatingWindow", null));
    assertEquals(false, dart.call("floating_translate_plugin", "isFloatingWindowShown", null));
    assertEquals(List.of("onFloatingWindowVisibilityChanged {shown=true}", "onFloatingWindowVisibilityChanged {shown=false}"), toDart);
  }

  @Test
  public void dragsAndClosesTheWindow() throws Exception {
    ShadowSettings.setCanDrawOverlays(true);
    assertEquals(true, dart.call("floating_translate_plugin", "showFloatingWindow", Map.of("srcLanguage", "en")));
    WindowManager windows = RuntimeEnvironment.getApplication().getSystemService(WindowManager.class);
    List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews();
    // The overlay is taken to be the most recently added window view.
    View overlay = views.get(views.size() - 1);
    // This params object is kept and its y read again after the drag, so the test expects the
    // plugin to move the window by changing these same params.
    WindowManager.LayoutParams params = (WindowManager.LayoutParams) overlay.getLayoutParams();
    // The bar holding the back button is the drag handle.
    View topBar = (View) findByText(overlay, "\u2190").getParent();
    int startY = params.y;
    // Pressing at y 100 and moving to y 150 is a 50 px drag, so the window's y must grow from
    // startY by exactly 50.
    topBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
    topBar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 150, 0));
    assertEquals(startY + 50, params.y);
    View close = findByText(overlay, "\u2715");
    close.performClick();
    // Runs the work the click posts to the main looper before the shown state is queried.
    ShadowLooper.idleMainLooper();
    assertEquals(false, dart.call("floating_translate_plugin", "isFloatingWindowShown", null));
    assertTrue(toDart.contains("onFloatingWindowCloseTapped null"));
  }

  @Test
  public void longTextScrollsToItsEnd() throws Exception {
    ShadowSettings.setCanDrawOverlays(true);
    dart.call("floating_translate_plugin", "showFloatingWindow", null);
    // Sixty "line" rows plus "last" make 61 lines, which the test expects to overflow the 600 px
    // height laid out below.
    dart.call("floating_translate_plugin", "updateFloatingContent", Map.of("style", "simple", "text", "line\n".repeat(60) + "last"));
    WindowManager windows = RuntimeEnvironment.getApplication().getSystemService(WindowManager.class);
    List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews();
    View overlay = views.get(views.size() - 1);
    // Exact 800 by 600 specs give the overlay a real size; without measure and layout every height
    // would stay 0 and scrollY could not rise above 0.
    overlay.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
    overlay.layout(0, 0, 800, 600);
    // Lets any scroll posted after layout run before the offset is read.
    ShadowLooper.idleMainLooper();
    ScrollView list = (ScrollView) findByText(overlay, null);
    // The expected offset is the bottom of the content: the child's height minus the scroll view's
    // height plus its bottom padding.
    assertEquals(list.getChildAt(0).getHeight() - list.getHeight() + list.getPaddingBottom(), list.getScrollY());
    assertTrue(list.getScrollY() > 0);
  }

  private static View findByText(View view, String text) {
    // A null text matches the first ScrollView instead of a TextView; otherwise a TextView matches
    // only when its whole text equals text.
    if (text == null ? view instanceof ScrollView : view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
    // Searches depth-first with children in index order, so the first match in that order wins;
    // returns null when nothing matches.
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        View found = findByText(((ViewGroup) view).getChildAt(i), text);
        if (found != null) return found;
      }
    }
    return null;
  }

  @Test
  public void showWithoutOverlayPermissionAsksForIt() throws Exception {
    ShadowSettings.setCanDrawOverlays(false);
    // Without overlay permission, show replies false and the plugin instead calls Dart to ask for
    // permission, with a null argument.
    assertEquals(false, dart.call("floating_translate_plugin", "showFloatingWindow", null));
    assertTrue(toDart.contains("onFloatingWindowPermissionRequired null"));
  }
}
