/*
 * Forwards a background thread's finish notification to SpeexManager. It passes the manager given
 * at construction and the callback's context value to one static method, picked by kind.
 */
package app.speex;

import com.jieli.jl_audio_decode.callback.OnThreadFinishListener;
import com.jieli.jl_audio_decode.speex.SpeexManager;

public final class SpeexFinishListener implements OnThreadFinishListener {
    public final int kind;
    public final SpeexManager manager;

    public SpeexFinishListener(SpeexManager manager, int kind) {
        this.kind = kind;
        this.manager = manager;
    }

    @Override
    public final void onThreadFinish(long context0) {
        // kind 0 calls a and kind 1 calls c; every other value, including negatives, falls through
        // to b.
        switch (kind) {
            case 0:
                SpeexManager.a(this.manager, context0);
                break;
            case 1:
                SpeexManager.c(this.manager, context0);
                break;
            default:
                SpeexManager.b(this.manager, context0);
                break;
        }
    }
}
