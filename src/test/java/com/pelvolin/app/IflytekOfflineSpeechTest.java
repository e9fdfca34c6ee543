/*
 * Runs the offline speech plugin end to end from the Dart side. Each test starts with the event
 * channel listened to and the SDK initialised. The tests then exercise recognition, translation,
 * speech synthesis and release, plus event delivery after another engine is destroyed. Method
 * replies are lists of result maps, read by position.
 */
package com.pelvolin.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IflytekOfflineSpeechTest {
  private static final String METHODS = "iflytek_offline_speech/methods";
  private final Dart dart = new Dart();
  private List<Object> events;

  @Before
  public void initialize() throws Exception {
    // Listening before initialize keeps every later event, including the synthesised audio, in
    // this list.
    events = dart.listen("iflytek_offline_speech/events");
    dart.call(METHODS, "initialize", Map.of("appId", "a", "apiKey", "k", "apiSecret", "s"));
    // The SDK authorises on a worker thread.
    for (int wait = 0; wait < 100 && !Boolean.TRUE.equals(dart.call(METHODS, "isInitialized", null)); wait++) {
      Thread.sleep(10);
    }
    // Setup fails here if authorisation has not finished within the polling rounds, each of which
    // also idles the main looper inside call.
    assertEquals(true, dart.call(METHODS, "isInitialized", null));
  }

  @Test
  public void recognisesWrittenAudio() throws Exception {
    dart.call(METHODS, "asrInit", Map.of("instanceId", "i1"));
    dart.call(METHODS, "asrStart", Map.of("instanceId", "i1", "config", Map.of()));
    byte[] pcm = new byte[3200];
    // Every odd byte is 0x10 and every even byte 0, so, read as little-endian 16-bit samples, the
    // 3200 bytes are 1600 samples of 0x1000 = 4096, the loudness the replies report.
    for (int i = 1; i < pcm.length; i += 2) pcm[i] = 0x10;
    List<?> partial = (List<?>) dart.call(METHODS, "asrWrite", Map.of("instanceId", "i1", "pcm", pcm));
    assertEquals("80 ms of audio, loudness 4096", ((Map<?, ?>) partial.get(1)).get("text"));
    List<?> last = (List<?>) dart.call(METHODS, "asrCommit", Map.of("instanceId", "i1"));
    // The commit reply ends with the final sentence, status 2, followed by a map flagging the end
    // of the session.
    Map<?, ?> sentence = (Map<?, ?>) last.get(last.size() - 2);
    assertEquals(2, sentence.get("status"));
    assertEquals("100 ms of audio, loudness 4096", sentence.get("segmentText"));
    assertEquals(true, ((Map<?, ?>) last.get(last.size() - 1)).get("isSessionEnd"));
    // Writing after commit fails, as the session has ended.
    assertEquals("error:iflytek_offline_error", dart.call(METHODS, "asrWrite", Map.of("instanceId", "i1", "pcm", pcm)));
  }

  @Test
  public void translatesAndSpeaksText() throws Exception {
    List<?> translated = (List<?>) dart.call(METHODS, "translate",
        Map.of("instanceId", "t1", "config", Map.of("translateType", "encn", "text", "hello")));
    assertEquals("encn: hello", ((Map<?, ?>) translated.get(0)).get("translatedText"));
    // An empty config, with neither translateType nor text, is rejected.
    assertEquals("error:iflytek_offline_error", dart.call(METHODS, "translate", Map.of("instanceId", "t1", "config", Map.of())));

    dart.call(METHODS, "ttsStart", Map.of("instanceId", "s1", "config", Map.of("text", "hi")));
    int bytes = 0;
    for (Object event : events) {
      Object audio = ((Map<?, ?>) event).get("audio");
      if ("tts".equals(((Map<?, ?>) event).get("event")) && audio != null) bytes += ((byte[]) audio).length;
    }
    // Bytes are summed over every tts event that carries audio and must total 2*2*24000*8/100 =
    // 7680.
    assertEquals(2 * 2 * 24000 * 8 / 100, bytes);
    assertEquals(true, ((Map<?, ?>) events.get(events.size() - 1)).get("isComplete"));
    // Text of only a space counts as empty, and the failure arrives as an error string in the last
    // event.
    dart.call(METHODS, "ttsStart", Map.of("instanceId", "s2", "config", Map.of("text", " ")));
    assertTrue(((String) ((Map<?, ?>) events.get(events.size() - 1)).get("error")).endsWith("TTS text is empty"));
  }

  @Test
  public void eventsReachTheEngineThatStaysAttached() throws Exception {
    // A second activity and engine start, and that engine is destroyed; events must still reach
    // the listener on this test's engine.
    new Dart().engine.destroy();
    dart.call(METHODS, "ttsStart", Map.of("instanceId", "s3", "config", Map.of("text", "hi")));
    assertEquals(true, ((Map<?, ?>) events.get(events.size() - 1)).get("isComplete"));
  }

  @Test
  public void releaseUninitialisesTheEngines() throws Exception {
    dart.call(METHODS, "release", null);
    // The engines are released on the manager's worker.
    for (int wait = 0; wait < 100 && Boolean.TRUE.equals(dart.call(METHODS, "isInitialized", null)); wait++) {
      Thread.sleep(10);
    }
    // The loop above stops as soon as the engine reports it is no longer initialised.
    assertEquals(false, dart.call(METHODS, "isInitialized", null));
  }
}
