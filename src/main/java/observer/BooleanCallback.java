/*
 * Callback handler that delivers one stored boolean to a FileObserver: kind 0 reports it through
 * onFileReadStop, and any other kind through OnFlayCallback.
 */
package observer;

import com.jieli.bluetooth.tool.callback.CbBasicHelper;
import com.jieli.filebrowse.interfaces.FileObserver;

public final class BooleanCallback implements CbBasicHelper.ICallbackHandler {
  public final int kind;
  public final boolean enabled;

  public BooleanCallback(boolean enabled, int kind) {
    this.kind = kind;
    this.enabled = enabled;
  }

  @Override
  public final void onCallback(Object observer) {
    switch (kind) {
      case 0: {
        ((FileObserver) observer).onFileReadStop(enabled);
        return;
      }

      default: {
        ((FileObserver) observer).OnFlayCallback(enabled);
        return;
      }
    }
  }
}
