/*
 * Talks to the SparkChain plugin over its "spark_chain" method channel and records each call the
 * plugin makes back to Dart on that channel. The tests initialize the SDK, start a session and
 * write synthetic audio or text. They then read the latest event of one method: asrResult,
 * translateResult, translateError, ttsResult or rtAsrResult. The expected texts echo the input:
 * recognition reports the audio's length in ms and its loudness, and translation prefixes the
 * target language.
 */
package com.pelvolin.app;

import static org.junit.Assert.assertEquals;

import com.example.spark_chain.SparkChainPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.StandardMethodCodec;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SparkChainPluginTest {
  private final Dart dart = new Dart();
  /** The calls that the plugin makes to Dart on its channel. */
  private final List<MethodCall> events = new CopyOnWriteArrayList<>();

  @Before
  public void listen() {
    // The plugin may send from any thread; the copy-on-write list lets the tests iterate over a
    // snapshot meanwhile. Each event is decoded with the standard method codec and acknowledged
    // with a null reply.
    dart.engine.getDartSide().setMessageHandler("spark_chain", (message, reply) -> {
      events.add(StandardMethodCodec.INSTANCE.decodeMethodCall(message));
      reply.reply(null);
    });
  }

  private Object call(String method, Object... keysAndValues) throws Exception {
    Map<String, Object> arguments = new HashMap<>();
    // Arguments come as key, value pairs; an odd count throws ArrayIndexOutOfBoundsException.
    for (int i = 0; i < keysAndValues.length; i += 2) arguments.put((String) keysAndValues[i], keysAndValues[i + 1]);
    return dart.call("spark_chain", method, arguments);
  }

  private static byte[] pcm(int bytes) {
    byte[] pcm = new byte[bytes];
    // Each 16-bit little-endian sample is 0x1000 = 4096, the loudness the results report; judging
    // by the expected texts, 3200 bytes make 100 ms, which is 16 kHz mono.
    for (int i = 1; i < pcm.length; i += 2) pcm[i] = 0x10;
    return pcm;
  }

  private Map<?, ?> last(String method) {
    Map<?, ?> found = null;
    // Keeps the arguments of the last matching event, or null if that method never arrived.
    for (MethodCall event : events) if (event.method.equals(method)) found = (Map<?, ?>) event.arguments;
    return found;
  }

  @Test
  public void callsWaitForTheSdk() throws Exception {
    // Resets SDK state left by an earlier test; the result is ignored.
    call("unInitSDK");
    assertEquals("error:SDK_NOT_INITIALIZED", call("asrInit"));
    // Uninitializing an SDK that is not initialized returns -1.
    assertEquals(-1, call("unInitSDK"));
    // A uid that is not a string fails as ASYNC_ERROR.
    assertEquals("error:ASYNC_ERROR", call("initSDK", "uid", 5));
    assertEquals(0, call("initSDK", "uid", "u1"));
    assertEquals(0, SparkChainPlugin.getDenoiseInitResult());
    // A second initSDK with another uid still returns 0.
    assertEquals(0, call("initSDK", "uid", "u2"));
    assertEquals(0, call("asrInit"));
    assertEquals(0, call("unInitSDK"));
  }

  @Test
  public void recognisesWrittenAudio() throws Exception {
    call("initSDK", "uid", "u1");
    call("asrStart", "lan", "zh_cn", "aue", "raw", "eos", 2000);
    call("asrWrite", "data", pcm(3200));
    call("asrCommit");
    assertEquals(Map.of("text", "100 ms of audio, loudness 4096", "status", 2, "isLast", true), last("asrResult"));
    // Starting again after the committed session fails with ASYNC_ERROR.
    assertEquals("error:ASYNC_ERROR", call("asrStart", "lan", "zh_cn"));
  }

  @Test
  public void translatesAndSpeaksText() throws Exception {
    call("initSDK", "uid", "u1");
    // The result text is the target language, a colon and the source text.
    assertEquals(0, call("translateStart", "from", "cn", "to", "en", "data", "你好", "userinfo", "u"));
    assertEquals("en: 你好", last("translateResult").get("text"));
    // Empty text returns 18301 and also posts it as a translateError.
    assertEquals(18301, call("translateStart", "from", "en", "to", "ja", "data", "", "userinfo", "u"));
    assertEquals(18301, last("translateError").get("code"));

    assertEquals(0, call("ttsStart", "vcn", "x4_yezi", "aue", "raw", "pitch", 50, "speed", 50, "volume", 50,
        "text", "Hi", "tag", "t1", "decode", 0));
    int bytes = 0;
    for (MethodCall event : events) {
      if (event.method.equals("ttsResult")) bytes += ((byte[]) ((Map<?, ?>) event.arguments).get("data")).length;
    }
    // 2 × 16000 × 80 / 1000 × 2 = 5120 bytes summed over all ttsResult chunks, which at 16 kHz and
    // 2 bytes per sample is 160 ms; the last chunk has status 2.
    assertEquals(2 * 16000 * 80 / 1000 * 2, bytes);
    assertEquals(2, last("ttsResult").get("status"));
  }

  @Test
  public void transcribesInRealTimeByType() throws Exception {
    call("initSDK", "uid", "u1");
    assertEquals(0, call("rtAsrStart", "type", "autoRtAsr", "from", "cn", "to", "en", "aue", "raw"));
    // 1600 bytes are 50 ms at the same rate.
    call("rtAsrWrite", "type", "autoRtAsr", "data", pcm(1600));
    call("rtAsrCommit", "type", "autoRtAsr");
    Map<?, ?> plain = last("rtAsrResult");
    assertEquals(2, plain.get("status"));
    // autoRtAsr results carry no translation.
    assertEquals(null, plain.get("translation"));

    call("rtAsrStart", "type", "translate", "from", "cn", "to", "en", "aue", "raw", "requestLanguage", "zh_cn");
    call("rtAsrWrite", "type", "translate", "data", pcm(1600));
    // In translate mode a result arrives on write, before any commit, with the translation and
    // with the language given as requestLanguage.
    Map<?, ?> translated = last("rtAsrResult");
    assertEquals("en: 50 ms of audio, loudness 4096", translated.get("translation"));
    assertEquals("zh_cn", translated.get("language"));
    call("rtAsrStop", "type", "translate");
    call("rtAsrCommit", "type", "translate");
    // After rtAsrStop, the commit's last result has status 1, not 2.
    assertEquals(1, last("rtAsrResult").get("status"));
  }
}
