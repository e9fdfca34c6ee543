/*
 * Drives the "audio_opus" method channel through the Dart helper. create must precede encode and
 * decode, and both of those read their bytes from the "data" key of a map argument.
 */
package com.pelvolin.app;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AudioOpusPluginTest {
  private static Map<String, Object> data(byte[] bytes) {
    Map<String, Object> arguments = new HashMap<>();
    arguments.put("data", bytes);
    return arguments;
  }

  @Test
  public void encodedPcmDecodesToTheSameLength() throws Exception {
    Dart dart = new Dart();
    assertEquals(0, dart.call("audio_opus", "create", new HashMap<>()));
    // 3840 bytes are 1920 little-endian 16-bit samples of a 440 Hz sine computed at 16000 samples
    // a second.
    byte[] pcm = new byte[640 * 2 * 3];
    for (int i = 0; i < pcm.length / 2; i++) {
      short sample = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 16000.0));
      pcm[2 * i] = (byte) sample;
      pcm[2 * i + 1] = (byte) (sample >> 8);
    }
    byte[] opus = (byte[]) dart.call("audio_opus", "encode", data(pcm));
    // Only the decoded length is checked, which must equal the PCM input length.
    assertEquals(pcm.length, ((byte[]) dart.call("audio_opus", "decode", data(opus))).length);
    assertEquals("null", dart.call("audio_opus", "destroy", null));
  }

  @Test
  public void missingDataIsAnInvalidArgument() throws Exception {
    Dart dart = new Dart();
    dart.call("audio_opus", "create", new HashMap<>());
    // A map without "data" is rejected by both encode and decode with the INVALID_ARGUMENT error
    // code.
    assertEquals("error:INVALID_ARGUMENT", dart.call("audio_opus", "encode", new HashMap<>()));
    assertEquals("error:INVALID_ARGUMENT", dart.call("audio_opus", "decode", new HashMap<>()));
  }
}
