/*
 * Stand-in for libaudio_opus, the native side of AudioOpusPlugin, which can't be had here.
 * Robolectric routes the plugin's external functions to this shadow, which codes with the served
 * pure-Java Opus codec (Concentus). PCM is 16-bit little-endian, cut into 20 ms frames (the last
 * one padded with silence); the encoded stream is each Opus packet behind its 2-byte big-endian
 * length, which is how decode splits it again.
 */
package com.ixnevex.utils.audio_opus;

import io.github.jaredmdobson.concentus.OpusApplication;
import io.github.jaredmdobson.concentus.OpusDecoder;
import io.github.jaredmdobson.concentus.OpusEncoder;
import io.github.jaredmdobson.concentus.OpusException;
import java.io.ByteArrayOutputStream;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.ixnevex.utils.audio_opus.AudioOpusPlugin", isInAndroidSdk = false)
public class ShadowAudioOpusPlugin {
  private OpusEncoder encoder;
  private OpusDecoder decoder;
  private int frameBytes;
  private int channels;

  @Implementation
  public int create(int sampleRate, int channels) {
    try {
      encoder = new OpusEncoder(sampleRate, channels, OpusApplication.OPUS_APPLICATION_VOIP);
      decoder = new OpusDecoder(sampleRate, channels);
      this.channels = channels;
      frameBytes = sampleRate / 50 * channels * 2;
      return 0;
    } catch (OpusException e) {
      return -1;
    }
  }

  @Implementation
  public byte[] encode(byte[] data) throws OpusException {
    if (encoder == null) return null;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] frame = new byte[frameBytes];
    byte[] packet = new byte[4000];
    for (int offset = 0; offset < data.length; offset += frameBytes) {
      java.util.Arrays.fill(frame, (byte) 0);
      System.arraycopy(data, offset, frame, 0, Math.min(frameBytes, data.length - offset));
      int size = encoder.encode(frame, 0, frameBytes / 2 / channels, packet, 0, packet.length);
      out.write(size >> 8);
      out.write(size);
      out.write(packet, 0, size);
    }
    return out.toByteArray();
  }

  @Implementation
  public byte[] decode(byte[] data) throws OpusException {
    if (decoder == null) return null;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] pcm = new byte[frameBytes * 6];
    for (int offset = 0; offset + 2 <= data.length; ) {
      int size = ((data[offset] & 0xFF) << 8) | (data[offset + 1] & 0xFF);
      if (offset + 2 + size > data.length) return null;
      int samples = decoder.decode(data, offset + 2, size, pcm, 0, pcm.length / 2 / channels, false);
      out.write(pcm, 0, samples * 2 * channels);
      offset += 2 + size;
    }
    return out.toByteArray();
  }

  @Implementation
  public void destroy() {
    encoder = null;
    decoder = null;
  }
}
