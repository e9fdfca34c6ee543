/*
 * Drives the recorder plugin over "com.selrinor.record/messages" with the Dart helper, backed by
 * Robolectric's AudioRecord fed from a synthetic square-wave source, and also covers the PCM
 * player on "flutter_pcm_sound/methods". A recorder is first created under an id, then started
 * either into a WAV file or as a stream. State changes arrive on events/<id> and PCM chunks on
 * eventsRecord/<id>. Starting an id that was never created, or starting a stream twice, gives
 * STATE_ERROR, while bad arguments give INVALID_ARGUMENT. The permission test answers the
 * activity's permission request by hand to release the pending reply.
 */
package com.pelvolin.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.pm.PackageManager;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RecordManagerTest {
  private static final String MESSAGES = "com.selrinor.record/messages";
  @Rule public TemporaryFolder folder = new TemporaryFolder();
  private final Dart dart = new Dart();

  {
    // The microphone hears a square wave at half of full scale, and like a real one takes a
    // while to fill each buffer.
    ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
      @Override
      public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
        try {
          Thread.sleep(2);
        } catch (InterruptedException e) {
          // An interrupt during the sleep is flagged on the thread again rather than lost.
          Thread.currentThread().interrupt();
        }
        // Little-endian 16-bit samples: the low byte is 0 and the high byte is 0x40 (+16384) or
        // 0xC0 (−16384), switching every 32 bytes (16 samples) by array index, which is a square
        // wave at half of 32768; an odd trailing byte is left untouched.
        for (int i = offset; i + 1 < offset + size; i += 2) {
          data[i] = 0;
          data[i + 1] = (byte) (i % 64 < 32 ? 0x40 : 0xC0);
        }
        return size;
      }
    });
  }

  @Test
  public void recordsWavFileAndStreamsState() throws Exception {
    String path = new File(folder.getRoot(), "a.wav").getPath();
    dart.call(MESSAGES, "create", Map.of("recorderId", "r"));
    List<Object> states = dart.listen("com.selrinor.record/events/r");
    // start replies with the output path.
    assertEquals(path, dart.call(MESSAGES, "start", Map.of("recorderId", "r", "path", path, "encoder", "wav", "sampleRate", 8000)));
    assertEquals(true, dart.call(MESSAGES, "isRecording", Map.of("recorderId", "r")));
    // -160 is taken as the level before any audio was measured; the loop polls until it changes,
    // for up to 2 s.
    double max = -160;
    // A busy machine may take a while to hand the recorder its first buffer.
    for (int wait = 0; wait < 200 && max == -160; wait++) {
      Thread.sleep(10);
      max = (Double) ((Map<?, ?>) dart.call(MESSAGES, "getAmplitude", Map.of("recorderId", "r"))).get("max");
    }
    // A half-scale wave peaks at 20·log10(16384/32768) ≈ −6.02 dBFS, within the 0.1 tolerance of
    // −6.0.
    assertEquals(-6.0, max, 0.1);
    assertEquals(path, dart.call(MESSAGES, "stop", Map.of("recorderId", "r")));
    dart.call(MESSAGES, "isRecording", Map.of("recorderId", "r"));
    // Exactly two states are expected, record on start and stop on stop, in that order.
    assertEquals(List.of("record", "stop"), states);
    byte[] wav = Files.readAllBytes(new File(path).toPath());
    assertEquals("RIFF", new String(wav, 0, 4));
    assertTrue(wav.length > 44);
    // The 44-byte WAV header stores the data chunk size little-endian in bytes 40–43; its three
    // low bytes are enough for files under 16 MiB and must equal the number of bytes after the
    // header.
    assertEquals(wav.length - 44, (wav[40] & 0xff) | (wav[41] & 0xff) << 8 | (wav[42] & 0xff) << 16);
  }

  @Test
  public void streamsPcmChunks() throws Exception {
    dart.call(MESSAGES, "create", Map.of("recorderId", "s"));
    List<Object> chunks = dart.listen("com.selrinor.record/eventsRecord/s");
    dart.call(MESSAGES, "startStream", Map.of("recorderId", "s"));
    Thread.sleep(50);
    dart.call(MESSAGES, "stop", Map.of("recorderId", "s"));
    dart.call(MESSAGES, "isRecording", Map.of("recorderId", "s"));
    // The first chunk must begin with the positive half of the wave, so its first sample's high
    // byte is 0x40.
    assertTrue(!chunks.isEmpty() && ((byte[]) chunks.get(0))[1] == 0x40);
  }

  @Test
  public void rejectsBadCalls() throws Exception {
    // start before create fails as STATE_ERROR.
    assertEquals("error:STATE_ERROR", dart.call(MESSAGES, "start", Map.of("recorderId", "x", "path", "/tmp/x")));
    dart.call(MESSAGES, "create", Map.of("recorderId", "x"));
    // Once the recorder exists, start without a path is INVALID_ARGUMENT, and startStream rejects
    // the "aac" encoder the same way.
    assertEquals("error:INVALID_ARGUMENT", dart.call(MESSAGES, "start", Map.of("recorderId", "x")));
    assertEquals("error:INVALID_ARGUMENT", dart.call(MESSAGES, "startStream", Map.of("recorderId", "x", "encoder", "aac")));
    dart.call(MESSAGES, "startStream", Map.of("recorderId", "x"));
    // A second startStream while the first stream runs is STATE_ERROR.
    assertEquals("error:STATE_ERROR", dart.call(MESSAGES, "startStream", Map.of("recorderId", "x")));
    // dispose releases the recorder that is still streaming from the line before.
    dart.call(MESSAGES, "dispose", Map.of("recorderId", "x"));
  }

  @Test
  public void asksForMicrophonePermission() throws Exception {
    // With RECORD_AUDIO denied, hasPermission has to ask the user, so no reply arrives until the
    // request result is delivered.
    Shadows.shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
    List<Object> replies = new ArrayList<>();
    // The call is invoked from the Dart side of the engine, so the plugin handles it as a call
    // from Dart.
    new MethodChannel(dart.engine.getDartSide(), MESSAGES).invokeMethod("hasPermission", null, new MethodChannel.Result() {
      @Override public void success(Object result) { replies.add(result); }
      @Override public void error(String code, String message, Object details) {}
      @Override public void notImplemented() {}
    });
    assertTrue(replies.isEmpty());
    // The result must carry request code 1001 to reach the pending request; the denial resolves
    // the reply as false.
    dart.engine.getActivity().onRequestPermissionsResult(1001, new String[] {Manifest.permission.RECORD_AUDIO}, new int[] {PackageManager.PERMISSION_DENIED});
    assertEquals(List.of(false), replies);
  }

  @Test
  public void playsFedPcm() throws Exception {
    List<String> toDart = new ArrayList<>();
    // Captures the calls the plugin makes back to Dart as "method arguments" strings.
    new MethodChannel(dart.engine.getDartSide(), "flutter_pcm_sound/methods").setMethodCallHandler(
        (MethodCall call, MethodChannel.Result result) -> toDart.add(call.method + " " + call.arguments));
    // feed before setup is refused with the code Setup.
    assertEquals("error:Setup", dart.call("flutter_pcm_sound/methods", "feed", Map.of("buffer", new byte[4])));
    // setup without sample_rate and num_channels is INVALID_ARGUMENT.
    assertEquals("error:INVALID_ARGUMENT", dart.call("flutter_pcm_sound/methods", "setup", Map.of()));
    assertEquals(true, dart.call("flutter_pcm_sound/methods", "setup", Map.of("sample_rate", 8000, "num_channels", 1)));
    assertEquals(true, dart.call("flutter_pcm_sound/methods", "startplay", null));
    assertEquals(true, dart.call("flutter_pcm_sound/methods", "feed", Map.of("buffer", new byte[400])));
    String drained = "OnFeedSamples {remaining_frames=0}";
    // Idling the main looper runs the callbacks the player posts there; the loop stops once the
    // player reports that no frames remain, within about 1 s.
    for (int wait = 0; wait < 100 && !toDart.contains(drained); wait++) {
      Thread.sleep(10);
      ShadowLooper.idleMainLooper();
    }
    // The drain report must be the last call made to Dart.
    assertEquals(drained, toDart.get(toDart.size() - 1));
    assertEquals(true, dart.call("flutter_pcm_sound/methods", "release", null));
    // After release, setup succeeds again on the same channel.
    assertEquals(true, dart.call("flutter_pcm_sound/methods", "setup", Map.of("sample_rate", 8000, "num_channels", 1)));
  }
}
