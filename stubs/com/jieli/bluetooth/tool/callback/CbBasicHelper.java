/* Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): the base of the callback managers, keeping the handler whose thread they deliver on, and the event type they hand their observers. */
package com.jieli.bluetooth.tool.callback;

import android.os.Handler;

public class CbBasicHelper<T> {
    private final Handler handler;

    public CbBasicHelper(Handler handler) {
        this.handler = handler;
    }

    /** One event, handed each observer in turn. */
    public interface ICallbackHandler {
        void onCallback(Object observer);
    }
}
