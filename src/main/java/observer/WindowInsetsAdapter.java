/*
 * Adapter that carries one int value and either applies window insets or notifies file-read
 * observers. As a callback handler, kind 0 reports value to a FileObserver as a read failure.
 * Other kinds post a copy with kind 1 and the same value to an LrcReadObserverCbManager.
 */
package observer;

import com.jieli.bluetooth.tool.callback.CbBasicHelper;
import com.jieli.filebrowse.callback.LrcReadObserverCbManager;
import com.jieli.filebrowse.interfaces.FileObserver;

public final class WindowInsetsAdapter
  implements CbBasicHelper.ICallbackHandler {
  public final int value;
  public final int kind;

  public WindowInsetsAdapter(int value, int kind) {
    this.kind = kind;
    this.value = value;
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
