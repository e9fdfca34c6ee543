/* Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): the start and end of a worker thread. */
package com.jieli.bluetooth.interfaces;

public interface OnThreadStateListener {
    void onStart(long id, String name);

    void onEnd(long id, String name);
}
