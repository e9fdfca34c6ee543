/* Stand-in for the Jieli audio decode library (vendor library, served by no registry): what a stream decoder reports. */
package com.jieli.jl_audio_decode.callback;

public interface OnDecodeStreamCallback {
    void onStart();

    void onDecodeStream(byte[] data);

    void onComplete(String path);

    void onError(int code, String message);
}
