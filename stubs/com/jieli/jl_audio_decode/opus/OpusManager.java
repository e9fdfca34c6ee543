/* Stand-in for the Jieli audio decode library (vendor library, served by no registry): an Opus stream decoder over Concentus (16 kHz mono; each write is one Opus packet, decoded to 16-bit PCM). */
package com.jieli.jl_audio_decode.opus;

import com.jieli.jl_audio_decode.callback.OnDecodeStreamCallback;
import com.jieli.jl_audio_decode.exceptions.OpusException;
import io.github.jaredmdobson.concentus.OpusDecoder;

public class OpusManager {
    private final OpusDecoder decoder;
    private volatile OnDecodeStreamCallback callback;

    public OpusManager() throws OpusException {
        try {
            decoder = new OpusDecoder(16000, 1);
        } catch (Exception e) {
            throw new OpusException(e.getMessage());
        }
    }

    public void startDecodeStream(OnDecodeStreamCallback callback) {
        this.callback = callback;
        callback.onStart();
    }

    public boolean isDecodeStream() { return callback != null; }

    public synchronized void writeAudioStream(byte[] packet) {
        OnDecodeStreamCallback cb = callback;
        if (cb == null || packet == null) return;
        short[] pcm = new short[16000 * 120 / 1000];
        try {
            int samples = decoder.decode(packet, 0, packet.length, pcm, 0, pcm.length, false);
            byte[] out = new byte[samples * 2];
            for (int i = 0; i < samples; i++) {
                out[2 * i] = (byte) pcm[i];
                out[2 * i + 1] = (byte) (pcm[i] >> 8);
            }
            cb.onDecodeStream(out);
        } catch (Exception e) {
            cb.onError(1, e.getMessage());
        }
    }

    public void release() {
        OnDecodeStreamCallback cb = callback;
        callback = null;
        if (cb != null) cb.onComplete(null);
    }
}
