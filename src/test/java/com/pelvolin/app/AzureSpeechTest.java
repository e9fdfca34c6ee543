/*
 * Calls the speech plugin's Pigeon host APIs from the Dart side of the test engine, using the same
 * codec the plugin uses. listen stands in for the Dart onResult and onError handlers and collects
 * their argument lists in received. send posts one host call and then pumps the main looper, so
 * callbacks the plugin posts from its threads arrive before the assertions. The tests cover
 * recognition, synthesis, and translation against a local server.
 */
package com.pelvolin.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.microsoft.translator.TranslatorServer;
import com.sun.net.httpserver.HttpServer;
import com.velvezo.plugins.azurespeech.core.AsrResult;
import com.velvezo.plugins.azurespeech.core.AudioData;
import com.velvezo.plugins.azurespeech.core.AzureSpeechAsrConfig;
import com.velvezo.plugins.azurespeech.core.AzureSpeechAsrTtsResult;
import com.velvezo.plugins.azurespeech.core.AzureSpeechPigeonCodec;
import com.velvezo.plugins.azurespeech.core.AzureSpeechTranslateConfig;
import com.velvezo.plugins.azurespeech.core.AzureSpeechTranslateResult;
import com.velvezo.plugins.azurespeech.core.AzureSpeechTtsConfig;
import io.flutter.plugin.common.BasicMessageChannel;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AzureSpeechTest {
  /**
   * Channel names are this prefix, the API name, a dot and the method name.
   */
  private static final String PIGEON = "dev.flutter.pigeon.azure_speech_asr.";
  private final Dart dart = new Dart();
  /** What the plugin sends to the Dart methods onResult and onError, as their argument lists. */
  private final List<List<?>> received = new CopyOnWriteArrayList<>();

  private void listen(String flutterApi) {
    for (String method : List.of("onResult", "onError")) {
      new BasicMessageChannel<>(dart.engine.getDartSide(), PIGEON + flutterApi + "." + method, AzureSpeechPigeonCodec.INSTANCE)
          .setMessageHandler((message, reply) -> {
            received.add((List<?>) message);
            // An empty reply list counts as success for the plugin's sendToDart, since only
            // replies longer than one element are errors.
            reply.reply(List.of());
          });
    }
  }

  /** Calls a host API method and returns its reply list; then lets the plugin's threads work. */
  private List<?> send(String hostApi, String method, Object... arguments) throws Exception {
    List<Object> reply = new CopyOnWriteArrayList<>();
    // The message is the argument list. The reply is [value] on success or [class name, message,
    // details] when the call threw.
    new BasicMessageChannel<>(dart.engine.getDartSide(), PIGEON + hostApi + "." + method, AzureSpeechPigeonCodec.INSTANCE)
        .send(Arrays.asList(arguments), value -> reply.addAll((List<?>) value));
    // Twenty rounds of 10 ms sleep plus a looper flush give the plugin's background work about 200
    // ms to post its results.
    for (int wait = 0; wait < 20; wait++) {
      Thread.sleep(10);
      ShadowLooper.idleMainLooper();
    }
    return reply;
  }

  private static byte[] pcm(int bytes) {
    byte[] pcm = new byte[bytes];
    // Every odd byte is 0x10, so each little-endian sample is 0x1000 = 4096. 1600 bytes are 800
    // samples, which the expected results count as 50 ms.
    for (int i = 1; i < pcm.length; i += 2) pcm[i] = 0x10;
    return pcm;
  }

  @Test
  public void recognisesWrittenAudio() throws Exception {
    listen("AzureSpeechAsrAsrFlutterApi");
    String api = "AzureSpeechAsrAsrHostApi";
    send(api, "initialize", "a1");
    send(api, "start", "a1", new AzureSpeechAsrConfig("key", "westeurope", "en-US", null));
    send(api, "write", "a1", new AudioData(pcm(1600)));
    send(api, "write", "a1", new AudioData(pcm(1600)));
    send(api, "commit", "a1");
    // Each write yields status 1 with the total audio so far. commit yields status 2 with that
    // text, then an empty final entry with the flag set.
    assertEquals(List.of(
        List.of(new AsrResult("a1", 1L, "50 ms of audio, loudness 4096", false, null, null)),
        List.of(new AsrResult("a1", 1L, "100 ms of audio, loudness 4096", false, null, null)),
        List.of(new AsrResult("a1", 2L, "100 ms of audio, loudness 4096", false, null, null)),
        List.of(new AsrResult("a1", 2L, "", true, null, null))), received);
  }

  @Test
  public void recognitionNamesTheLanguageAndReportsErrors() throws Exception {
    listen("AzureSpeechAsrAsrFlutterApi");
    String api = "AzureSpeechAsrAsrHostApi";
    send(api, "initialize", "a1");
    send(api, "start", "a1", new AzureSpeechAsrConfig("key", "westeurope", null, List.of("de-DE", "en-US")));
    send(api, "write", "a1", new AudioData(pcm(3200)));
    // With only a language list, the result names its first entry.
    assertEquals("de-DE", ((AsrResult) received.get(0).get(0)).getLanguageCode());
    send(api, "stop", "a1");
    assertEquals(new AsrResult("a1", 2L, "", true, null, null), received.get(received.size() - 1).get(0));

    received.clear();
    // A config with neither language nor languages fails on onError, and an empty subscription key
    // fails with an authentication error.
    send(api, "start", "a1", new AzureSpeechAsrConfig("key", "westeurope", null, null));
    send(api, "start", "a1", new AzureSpeechAsrConfig("", "westeurope", "en-US", null));
    assertEquals(List.of("a1", "Either 'language' or 'languages' must be specified"), received.get(0));
    assertTrue(((String) received.get(1).get(1)).startsWith("Authentication error"));
    send(api, "dispose", "a1");
    // A write after dispose is ignored and replies [null].
    assertEquals(Arrays.asList((Object) null), send(api, "write", "a1", new AudioData(pcm(2))));
    // The cast of the wrong argument type fails inside the handler, so the error reply starts with
    // the exception's simple class name.
    assertEquals("ClassCastException", send(api, "start", "a1", "not a config").get(0));
  }

  @Test
  public void speaksTextAndTextStreams() throws Exception {
    listen("AzureSpeechAsrTtsFlutterApi");
    String api = "AzureSpeechAsrTtsHostApi";
    send(api, "initialize", "s1");
    AzureSpeechTtsConfig config = new AzureSpeechTtsConfig("key", "westeurope", "en-US-JennyNeural", "Hi");
    // "Hi" through start and "Hello" through the text stream make the 7 characters counted below.
    send(api, "start", "s1", config);
    send(api, "startTextStream", "s1", config);
    send(api, "writeTextChunk", "s1", "Hello");
    send(api, "endTextStream", "s1");
    int bytes = 0;
    int completions = 0;
    for (List<?> message : received) {
      AzureSpeechAsrTtsResult result = (AzureSpeechAsrTtsResult) message.get(0);
      if (result.getAudioData() != null) bytes += result.getAudioData().length;
      if (result.isComplete()) completions++;
    }
    // 7 characters of 80 ms at 16 kHz, 2 bytes a sample; one completion for each run.
    assertEquals(7 * 2 * 16000 * 80 / 1000, bytes);
    assertEquals(2, completions);

    received.clear();
    // A chunk sent after the stream has ended is reported on onError instead of being spoken.
    send(api, "writeTextChunk", "s1", "late");
    send(api, "start", "s1", new AzureSpeechTtsConfig("", "westeurope", "en-US-JennyNeural", "Hi"));
    assertEquals(List.of("s1", "Text stream session is not active"), received.get(0));
    assertTrue(((String) received.get(1).get(1)).startsWith("Authentication error"));

    // Disposing of an open text stream ends it silently.
    received.clear();
    send(api, "startTextStream", "s1", config);
    send(api, "dispose", "s1");
    assertEquals(List.of(), received);
  }

  @Test
  public void translatesTextThroughTheEndpoint() throws Exception {
    // Port 0 lets the server pick a free port, which the endpoint then names.
    HttpServer server = TranslatorServer.start(0);
    try {
      listen("TranslateFlutterApi");
      String endpoint = "http://127.0.0.1:" + server.getAddress().getPort();
      send("TranslateHostApi", "initialize", "t1");
      send("TranslateHostApi", "translate", "t1", new AzureSpeechTranslateConfig("key", "westeurope", "en", "de", "Hello \"you\"", endpoint));
      send("TranslateHostApi", "translate", "t1", new AzureSpeechTranslateConfig("", "westeurope", "en", "de", "Hi", endpoint));
      assertEquals(List.of(new AzureSpeechTranslateResult("t1", 2L, "de: Hello \"you\"", null, "en", "de", "Hello \"you\"")), received.get(0));
      // The empty key draws a 401 from the local server, reported with the request's "Translation
      // failed" prefix.
      assertTrue(((String) received.get(1).get(1)).startsWith("Translation failed (401)"));
    } finally {
      server.stop(0);
    }
  }
}
