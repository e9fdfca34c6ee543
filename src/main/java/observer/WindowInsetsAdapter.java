/*
 * Adapter that carries one int value and either applies window insets or notifies file-read
 * observers. As an insets listener it ignores kind and passes value, the view and the insets to
 * ViewProxyApi.b. As a callback handler, kind 0 reports value to a FileObserver as a read failure.
 * Other kinds post a copy with kind 1 and the same value to an LrcReadObserverCbManager.
 */
package observer;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.jieli.bluetooth.tool.callback.CbBasicHelper;
import com.jieli.filebrowse.callback.LrcReadObserverCbManager;
import com.jieli.filebrowse.interfaces.FileObserver;

import io.flutter.plugins.webviewflutter.ViewProxyApi;

public final class WindowInsetsAdapter
  implements CbBasicHelper.ICallbackHandler,
             OnApplyWindowInsetsListener {
  public final int value;
  public final int kind;

  public WindowInsetsAdapter(int value, int kind) {
    this.kind = kind;
    this.value = value;
  }

  @Override
  public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
    return ViewProxyApi.b(value, view, insets);
  }

  @Override
  public void onCallback(Object observer) {
    switch (kind) {
      case 0: {
        ((FileObserver) observer).onFileReadFailed(value);
        return;
      }

      default: {
        ((LrcReadObserverCbManager) observer).postCbEvent(new WindowInsetsAdapter(value, 1));
        return;
      }
    }
  }
}
