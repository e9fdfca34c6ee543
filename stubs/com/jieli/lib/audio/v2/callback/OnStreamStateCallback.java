/* Stand-in for the Jieli audio codec library (vendor library, served by no registry): what a codec stream reports. */
package com.jieli.lib.audio.v2.callback;

public interface OnStreamStateCallback {
    void onStart();

    void onStreamData(byte[] data);

    void onStop(String reason);

    void onError(int code, String message);
}
