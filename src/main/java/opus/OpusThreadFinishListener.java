/*
 * Thread-finish listener that forwards the finished thread's id, with its stored OpusManager, to
 * one of four static OpusManager methods. Kind 0 calls a, 1 calls d, 2 calls b, and any other kind
 * calls e.
 */
package opus;

import com.jieli.jl_audio_decode.callback.OnThreadFinishListener;
import com.jieli.jl_audio_decode.opus.OpusManager;

public final class OpusThreadFinishListener implements OnThreadFinishListener {
  public final OpusManager manager;
  public final int kind;

  public OpusThreadFinishListener(OpusManager manager, int kind) {
    this.kind = kind;
    this.manager = manager;
  }

  @Override
  public final void onThreadFinish(long threadId) {
    switch (kind) {
      case 0: {
        OpusManager.a(manager, threadId);
        return;
      }

      case 1: {
        OpusManager.d(manager, threadId);
        return;
      }

      case 2: {
        OpusManager.b(manager, threadId);
        return;
      }

      default: {
        OpusManager.e(manager, threadId);
      }
    }
  }
}
