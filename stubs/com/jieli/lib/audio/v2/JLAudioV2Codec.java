/* Stand-in for the Jieli audio codec library (vendor library, served by no registry): the JLA v2 stream codec. The JLA v2 format is not available
 * here, so Opus (Concentus) stands in at the given sample rate, constant bit rate and frame length
 * (samples per frame from CodecParam.FRAME_LEN_ARRAY); each encoded frame is prefixed with its
 * 2-byte big-endian length, so the decoder can split a stream written in any pieces. */
package com.jieli.lib.audio.v2;

import com.jieli.lib.audio.v2.callback.OnStreamStateCallback;
import com.jieli.lib.audio.v2.model.CodecParam;
import io.github.jaredmdobson.concentus.OpusApplication;
import io.github.jaredmdobson.concentus.OpusDecoder;
import io.github.jaredmdobson.concentus.OpusEncoder;
import java.io.ByteArrayOutputStream;

public class JLAudioV2Codec {
    private Stream encode;
    private Stream decode;

    public boolean startEncodeStream(CodecParam param, OnStreamStateCallback callback) {
        Stream s = create(param, callback, true);
        synchronized (this) {
            encode = s;
        }
        return started(s, callback);
    }

    public boolean startDecodeStream(CodecParam param, OnStreamStateCallback callback) {
        Stream s = create(param, callback, false);
        synchronized (this) {
            decode = s;
        }
        return started(s, callback);
    }

    public synchronized boolean writeEncodeData(byte[] pcm) { return encode != null && encode.write(pcm); }

    public synchronized boolean writeDecodeData(byte[] data) { return decode != null && decode.write(data); }

    public synchronized boolean stopEncodeStream() {
        Stream s = encode;
        encode = null;
        return s != null && s.stop();
    }

    public synchronized boolean stopDecodeStream() {
        Stream s = decode;
        decode = null;
        return s != null && s.stop();
    }

    public synchronized void release() {
        stopEncodeStream();
        stopDecodeStream();
    }

    private static Stream create(CodecParam param, OnStreamStateCallback callback, boolean encoder) {
        try {
            return new Stream(param, callback, encoder);
        } catch (Exception e) {
            callback.onError(1, e.getMessage());
            return null;
        }
    }

    /** The stream is in place before onStart, so the started callback may already write. */
    private static boolean started(Stream s, OnStreamStateCallback callback) {
        if (s == null) return false;
        callback.onStart();
        return true;
    }

    private static final class Stream {
        private final OnStreamStateCallback callback;
        private final int channels;
        private final int frameSamples;
        private final OpusEncoder encoder;
        private final OpusDecoder decoder;
        private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

        Stream(CodecParam param, OnStreamStateCallback callback, boolean encode) throws Exception {
            this.callback = callback;
            int rate = (int) param.getSampleRate();
            channels = Math.max(1, param.getChannel());
            frameSamples = CodecParam.FRAME_LEN_ARRAY[param.getFrameLenIdx()];
            if (encode) {
                encoder = new OpusEncoder(rate, channels, OpusApplication.OPUS_APPLICATION_VOIP);
                encoder.setBitrate((int) param.getBitRate());
                encoder.setUseVBR(false);
                decoder = null;
            } else {
                decoder = new OpusDecoder(rate, channels);
                encoder = null;
            }
        }

        boolean write(byte[] data) {
            if (data == null) return false;
            pending.write(data, 0, data.length);
            byte[] buf = pending.toByteArray();
            int used = encoder != null ? encodeFrames(buf) : decodeFrames(buf);
            if (used < 0) return false;
            pending.reset();
            pending.write(buf, used, buf.length - used);
            return true;
        }

        private int encodeFrames(byte[] buf) {
            int frameBytes = frameSamples * channels * 2;
            int used = 0;
            try {
                for (; used + frameBytes <= buf.length; used += frameBytes) {
                    short[] frame = new short[frameSamples * channels];
                    for (int i = 0; i < frame.length; i++) {
                        frame[i] = (short) ((buf[used + 2 * i] & 0xFF) | (buf[used + 2 * i + 1] << 8));
                    }
                    byte[] packet = new byte[1275];
                    int size = encoder.encode(frame, 0, frameSamples, packet, 0, packet.length);
                    byte[] out = new byte[size + 2];
                    out[0] = (byte) (size >> 8);
                    out[1] = (byte) size;
                    System.arraycopy(packet, 0, out, 2, size);
                    callback.onStreamData(out);
                }
            } catch (Exception e) {
                callback.onError(2, e.getMessage());
                return -1;
            }
            return used;
        }

        private int decodeFrames(byte[] buf) {
            int used = 0;
            try {
                while (used + 2 <= buf.length) {
                    int size = ((buf[used] & 0xFF) << 8) | (buf[used + 1] & 0xFF);
                    if (used + 2 + size > buf.length) break;
                    short[] pcm = new short[5760 * channels];
                    int samples = decoder.decode(buf, used + 2, size, pcm, 0, 5760, false);
                    byte[] out = new byte[samples * channels * 2];
                    for (int i = 0; i < samples * channels; i++) {
                        out[2 * i] = (byte) pcm[i];
                        out[2 * i + 1] = (byte) (pcm[i] >> 8);
                    }
                    callback.onStreamData(out);
                    used += 2 + size;
                }
            } catch (Exception e) {
                callback.onError(3, e.getMessage());
                return -1;
            }
            return used;
        }

        boolean stop() {
            callback.onStop("stopped");
            return true;
        }
    }
}
