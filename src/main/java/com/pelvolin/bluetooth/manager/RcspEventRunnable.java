/*
 * Carries one event payload from a callback thread to the main looper. Run sends event 0 as
 * custom-command data, 1 as incoming-call state, 2 as call state and 3 as the translation event.
 * Any other id is sent as a volume change, each through RcspEventHandleTask's static dispatch
 * methods.
 */
package com.pelvolin.bluetooth.manager;

import java.util.HashMap;

public final class RcspEventRunnable implements Runnable {
    public final int eventId;
    public final RcspEventHandleTask task;
    public final HashMap payload;

    public RcspEventRunnable(RcspEventHandleTask task, HashMap payload, int eventId) {
        this.eventId = eventId;
        this.task = task;
        this.payload = payload;
    }

    public final void run() {
        switch (eventId) {
            case 0:
                RcspEventHandleTask.dispatchCustomCommand(task, payload);
                break;
            case 1:
                RcspEventHandleTask.dispatchIncomingCallState(task, payload);
                break;
            case 2:
                RcspEventHandleTask.dispatchCallState(task, payload);
                break;
            case 3:
                RcspEventHandleTask.dispatchTranslationEvent(task, payload);
                break;
            default:
                RcspEventHandleTask.dispatchVolumeChanged(task, payload);
                break;
        }
    }
}
