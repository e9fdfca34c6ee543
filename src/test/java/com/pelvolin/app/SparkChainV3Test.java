/*
 * Exercises the SparkChain Pigeon API. Host calls go out on
 * "dev.flutter.pigeon.spark_chain.<Api>.<method>" channels with the generated codec, and the
 * plugin's callbacks come back on the onResult and onError channels of four Flutter APIs. A Pigeon
 * reply is a list, [value] on success or [code, message, details] on error, so error codes are
 * read from index 0. Results are compared as typed objects, with integers as Longs.
 */
package com.pelvolin.app;

import static org.junit.Assert.assertEquals;

import com.example.spark_chain.v3.core.AsrConfig;
import com.example.spark_chain.v3.core.AsrResult;
import com.example.spark_chain.v3.core.AudioData;
import com.example.spark_chain.v3.core.RtAsrConfig;
import com.example.spark_chain.v3.core.RtAsrResult;
import com.example.spark_chain.v3.core.SparkChainPigeonCodec;
import com.example.spark_chain.v3.core.TranslateConfig;
import com.example.spark_chain.v3.core.TranslateResult;
import com.example.spark_chain.v3.core.TtsConfig;
import com.example.spark_chain.v3.core.TtsResult;
import io.flutter.plugin.common.BasicMessageChannel;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SparkChainV3Test {
  private static final String PIGEON = "dev.flutter.pigeon.spark_chain.";
  private final Dart dart = new Dart();
  /** What the plugin sends to the Dart methods onResult and onError, as their argument lists. */
  private final List<List<?>> received = new CopyOnWriteArrayList<>();
  private final SparkChainPigeonCodec codec = SparkChainPigeonCodec.INSTANCE;

  @Before
  public void listen() {
    // Registers eight handlers, onResult and onError for each of the four APIs, all feeding one
    // list in arrival order; the empty reply acknowledges a void method.
    for (String api : List.of("AsrFlutterApi", "RtAsrFlutterApi", "TranslateFlutterApi", "TtsFlutterApi")) {
      for (String method : List.of("onResult", "onError")) {
        new BasicMessageChannel<>(dart.engine.getDartSide(), PIGEON + api + "." + method, codec).setMessageHandler((message, reply) -> {
          received.add((List<?>) message);
          reply.reply(List.of());
        });
      }
    }
  }

  private List<?> send(String hostApi, String method, Object... arguments) throws Exception {
    List<Object> reply = new CopyOnWriteArrayList<>();
    new BasicMessageChannel<>(dart.engine.getDartSide(), PIGEON + hostApi + "." + method, codec)
        .send(Arrays.asList(arguments), value -> reply.addAll((List<?>) value));
    // Idling the main looper runs whatever the exchange posted there, so the reply is in the list
    // when send returns; a call that got no answer gives an empty list.
    ShadowLooper.idleMainLooper();
    return reply;
  }

  private static AudioData pcm(int bytes) {
    byte[] pcm = new byte[bytes];
    // The same 16-bit pattern as the method-channel test, with each sample 0x1000 = 4096.
    for (int i = 1; i < pcm.length; i += 2) pcm[i] = 0x10;
    return new AudioData(pcm);
  }

  @Test
  public void recognisesAndTranscribesWrittenAudio() throws Exception {
    // Clears SDK state left by an earlier test.
    send("SparkChainSDKHostApi", "unInitSDK");
    send("AsrHostApi", "initialize", "a1");
    // Before initSDK, start fails with the code start_failed.
    assertEquals("start_failed", send("AsrHostApi", "start", "a1", new AsrConfig("zh_cn", null)).get(0));
    // initSDK replies with 0 as a Long.
    assertEquals(List.of(0L), send("SparkChainSDKHostApi", "initSDK", "app", "key", "secret", "u1"));
    received.clear();
    send("AsrHostApi", "start", "a1", new AsrConfig("zh_cn", null));
    send("AsrHostApi", "write", "a1", pcm(3200));
    send("AsrHostApi", "commit", "a1");
    // The recognition result is the second callback after start; the first is not asserted.
    assertEquals(List.of(new AsrResult("a1", "100 ms of audio, loudness 4096", 2L)), received.get(1));

    received.clear();
    send("RtAsrHostApi", "initialize", "r1");
    send("RtAsrHostApi", "start", "r1", new RtAsrConfig("cn", "en"));
    send("RtAsrHostApi", "write", "r1", pcm(1600));
    send("RtAsrHostApi", "stop", "r1");
    send("RtAsrHostApi", "write", "r1", pcm(1600));
    // The write before stop produces a result with its translation and status 1.
    assertEquals(List.of(new RtAsrResult("r1", "50 ms of audio, loudness 4096", "en: 50 ms of audio, loudness 4096", 1L)), received.get(0));
    // The write after stop goes to onError as the id and "18302: session not started".
    assertEquals(List.of("r1", "18302: session not started"), received.get(1));
  }

  @Test
  public void translatesAndSpeaksText() throws Exception {
    send("SparkChainSDKHostApi", "initSDK", "app", "key", "secret", "u1");
    send("TranslateHostApi", "translate", "t1", new TranslateConfig("en", "ja", "Hello"));
    // The result carries the translation and both languages.
    assertEquals(List.of(new TranslateResult("t1", "ja: Hello", "en", "ja")), received.get(0));
    // Empty text fails the call itself with translate_failed.
    assertEquals("translate_failed", send("TranslateHostApi", "translate", "t1", new TranslateConfig("en", "ja", "")).get(0));

    received.clear();
    send("TtsHostApi", "start", "s1", new TtsConfig("x4_yezi", "Hi", 50, 50, 50));
    int bytes = 0;
    for (List<?> message : received) bytes += ((TtsResult) message.get(0)).getAudio().length;
    // The same 5120 bytes as the method-channel TTS test, summed over all onResult messages; the
    // last one has status 2 as a Long.
    assertEquals(2 * 16000 * 80 / 1000 * 2, bytes);
    assertEquals(2L, ((TtsResult) received.get(received.size() - 1).get(0)).getStatus());
  }
}
