/* Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): the base of the callback managers, keeping the handler whose thread they deliver on, its observers, and the event type they hand them. */
package com.jieli.bluetooth.tool.callback;

import android.os.Handler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CbBasicHelper<T> {
    private final Handler handler;
    protected final List<T> observers = new CopyOnWriteArrayList<>();

    public CbBasicHelper(Handler handler) {
        this.handler = handler;
    }

    /** Hands the event to each observer on the handler's thread. */
    public void postCbEvent(ICallbackHandler event) {
        handler.post(() -> {
            for (T observer : observers) event.onCallback(observer);
        });
    }

    /** One event, handed each observer in turn. */
    public interface ICallbackHandler {
        void onCallback(Object observer);
    }
}
