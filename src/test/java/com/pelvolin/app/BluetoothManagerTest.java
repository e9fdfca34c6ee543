/*
 * Exercises the "bluetooth_manager" method channel against a Robolectric Bluetooth adapter that
 * has one bonded device. A Dart-side handler records every call the plugin makes to Dart in
 * toDart, and last polls that list for a method's newest event. Before each test the permissions
 * are granted and init runs. After each test the device is disconnected and the history is
 * cleared, so connection state does not carry between tests.
 */
package com.pelvolin.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.media.AudioManager;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BluetoothManagerTest {
  private static final String CHANNEL = "bluetooth_manager";
  private static final String ADDRESS = "10:20:30:40:50:60";
  private Dart dart;
  /**
   * The plugin may call into Dart from other threads while the test iterates this list.
   */
  private final List<MethodCall> toDart = new CopyOnWriteArrayList<>();

  @Before
  public void pairEarbuds() throws Exception {
    Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH,
        Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
    BluetoothDevice earbuds = ShadowBluetoothDevice.newInstance(ADDRESS);
    Shadows.shadowOf(earbuds).setName("Earbuds");
    Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Set.of(earbuds));
    dart = new Dart();
    // The handler records calls and never replies.
    new MethodChannel(dart.engine.getDartSide(), CHANNEL).setMethodCallHandler((call, result) -> toDart.add(call));
    assertEquals(0, call("init", null));
  }

  @After
  public void disconnect() throws Exception {
    call("disconnectDevice", Map.of("name", "Earbuds", "address", ADDRESS));
    call("clearHistoryDeviceRecord", null);
  }

  private Object call(String method, Object arguments) throws Exception {
    return dart.call(CHANNEL, method, arguments);
  }

  /**
   * Searches newest first, so the latest event of that method wins. It polls up to 100 times at 10
   * ms, flushing the main looper, and fails listing everything received.
   */
  private Map<?, ?> last(String method) throws Exception {
    for (int wait = 0; wait < 100; wait++) {
      for (int i = toDart.size() - 1; i >= 0; i--) {
        if (toDart.get(i).method.equals(method)) return (Map<?, ?>) toDart.get(i).arguments;
      }
      Thread.sleep(10);
      ShadowLooper.idleMainLooper();
    }
    throw new AssertionError("no " + method + " in " + toDart);
  }

  private void connect() throws Exception {
    assertEquals(0, call("connectDevice", Map.of("address", ADDRESS)));
    // A connection only counts once onConnection reports connect_status 1.
    assertEquals(1, last("onConnection").get("connect_status"));
  }

  @Test
  public void scansConnectsAndRemembersTheEarbuds() throws Exception {
    assertEquals(0, call("startScan", Map.of("time", 1000)));
    assertEquals("Earbuds", last("discoveryDevices").get("name"));
    assertEquals(0, call("stopScan", null));
    connect();
    Map<?, ?> info = (Map<?, ?>) call("getDeviceInfo", null);
    assertEquals("Earbuds", info.get("name"));
    // edrAddr is the address without its colons.
    assertEquals("102030405060", info.get("edrAddr"));
    assertEquals(Map.of("name", "Earbuds", "address", ADDRESS), call("getUsingDevice", null));
    assertEquals(List.of(Map.of("name", "Earbuds", "address", ADDRESS, "connected", true)), call("getHistoryDevice", null));
    assertEquals(0, call("switchConnectedDevice", Map.of("name", "Earbuds", "address", ADDRESS)));
    // Switching to an address that is not the known device fails with -1.
    assertEquals(-1, call("switchConnectedDevice", Map.of("name", "Earbuds", "address", "01:02:03:04:05:06")));
    assertEquals(2, ((List<?>) call("getConnectedDevice", null)).size());
    // Disconnecting needs the name to match as well as the address.
    assertEquals(-1, call("disconnectDevice", Map.of("name", "Other", "address", ADDRESS)));
    assertEquals(0, call("disconnectDevice", Map.of("name", "Earbuds", "address", ADDRESS)));
    assertEquals(0, last("onConnection").get("connect_status"));
    assertEquals(0, call("reconnect", Map.of("address", ADDRESS)));
    assertEquals(1, last("onConnection").get("connect_status"));
    // Reconnecting is refused for an address that was never connected.
    assertEquals(-1, call("reconnect", Map.of("address", "01:02:03:04:05:06")));
    assertEquals(0, call("removeHistoryDevice", Map.of("name", "Earbuds", "address", ADDRESS)));
    // Forgetting a connected device disconnects it first.
    assertEquals(0, last("onConnection").get("connect_status"));
    assertEquals(List.of(), call("getHistoryDevice", null));
  }

  @Test
  public void storesEqVoiceModeAndKeySettings() throws Exception {
    connect();
    assertEquals(0, call("configureEqInfo", Map.of("mode", 6, "value", List.of(1, 2, 3), "freqs", List.of(100, 1000, 10000))));
    // Clearing first keeps last from returning an onEqChange sent before getEqInfo.
    toDart.clear();
    assertEquals(0, call("getEqInfo", null));
    Map<?, ?> eq = (Map<?, ?>) last("onEqChange").get("eqInfo");
    assertEquals(6, eq.get("mode"));
    // count equals the number of values configured.
    assertEquals(3, eq.get("count"));
    Map<String, Object> mode = Map.of("mode", 1, "leftMax", 10, "leftCurVal", 4, "rightMax", 10, "rightCurVal", 5);
    assertEquals(0, call("setVoiceMode", mode));
    assertEquals(mode, call("getVoiceMode", null));
    assertEquals(3, ((List<?>) call("getAllVoiceModes", null)).size());
    // A map with no maxima and a left value of 11 is refused with -1.
    assertEquals(-1, call("setVoiceMode", Map.of("mode", 1, "leftCurVal", 11, "rightCurVal", 0)));
    assertEquals(0, call("configureKeySetting", List.of(Map.of("keyNum", 1, "action", 2, "function", 3))));
    assertEquals(0, call("setWorkMode", 1));
    toDart.clear();
    assertEquals(0, call("getAdvInfo", null));
    Map<?, ?> adv = (Map<?, ?>) last("onAdvInfo").get("advInfo");
    // Key settings come back through getAdvInfo exactly as configured.
    assertEquals(List.of(Map.of("keyNum", 1, "action", 2, "function", 3)), adv.get("keySettingsList"));
    assertEquals(2, adv.get("workModel"));
  }

  @Test
  public void sendsCustomCommands() throws Exception {
    // Custom commands are refused until a device is connected.
    assertEquals(-1, call("sendCustomCmd", Map.of("customCmdText", "hi")));
    connect();
    Map<?, ?> answer = (Map<?, ?>) call("sendCustomCommandBytes", Map.of("payload", new byte[] {10, 11, 12}));
    assertEquals(0, answer.get("status"));
    assertTrue(java.util.Arrays.equals(new byte[] {10, 11, 12}, (byte[]) answer.get("responseData")));
    // A call without a payload answers with status 7 rather than throwing.
    assertEquals(7, ((Map<?, ?>) call("sendCustomCommandBytes", Map.of())).get("status"));
    assertEquals(0, call("sendCustomCmd", Map.of("customCmdText", "hi")));
  }

  @Test
  public void entersAndExitsTranslateMode() throws Exception {
    // Translate mode needs a connected device.
    assertEquals(-1, call("initTranslate", null));
    connect();
    assertEquals(0, call("initTranslate", null));
    assertEquals(0, call("enterTranslateMode", Map.of("sessionId", "s1", "mode", 2, "audioType", 2, "strategy", 0)));
    assertEquals(2, last("onTranslateMode").get("mode"));
    assertEquals(0, call("sendTranslateData", Map.of("sessionId", "s1", "audio", new byte[40], "audioType", 2)));
    // Once the written audio has had time to play, the drain tracking reports it decoded.
    ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    assertEquals(0, last("onTranslateAudioDecodeComplete").get("code"));
    assertEquals(0, call("exitTranslateMode", Map.of("sessionId", "s1")));
    assertEquals(0, last("onTranslateMode").get("mode"));
  }

  @Test
  public void encodesCallSpeechWithTheJlaCodec() throws Exception {
    connect();
    assertEquals(0, call("initTranslate", null));
    // Call speech uses mode 3 and audio type 4 with generation 1. Later PCM and finish calls
    // repeat the session id and generation.
    assertEquals(0, call("enterTranslateMode", Map.of("sessionId", "c1", "generation", 1, "mode", 3, "audioType", 4, "strategy", 0)));
    Map<String, Object> utterance = Map.of("sessionId", "c1", "generation", 1, "source", 3, "utteranceId", "u1");
    Map<String, Object> pcm = new java.util.HashMap<>(utterance);
    pcm.putAll(Map.of("sequence", 0, "isFinal", true, "bytes", new byte[1280]));
    assertEquals(0, call("writeJieliCallTtsPcm", pcm));
    assertEquals(0, call("finishJieliCallTtsUtterance", utterance));
    Map<?, ?> event = last("onJieliCallCodecEvent");
    // Other codec events can arrive first, so this polls until the utterance-completed event is
    // the newest one.
    for (int wait = 0; wait < 100 && !"encoderUtteranceCompleted".equals(event.get("type")); wait++) {
      Thread.sleep(10);
      event = last("onJieliCallCodecEvent");
    }
    // Two 20 ms frames of 42 bytes each.
    assertEquals(84L, ((Number) event.get("encodedBytes")).longValue());
    // A PCM write whose map lacks bytes, sequence and isFinal is rejected with -6.
    assertEquals(-6, call("writeJieliCallTtsPcm", utterance));
  }

  @Test
  public void aDetachedEngineIsToldNothingMore() throws Exception {
    Dart second = new Dart();
    assertEquals(0, second.call(CHANNEL, "init", null));
    // After the first engine is destroyed, only the second engine is attached. The second engine's
    // handler ignores calls, so toDart could only grow through the destroyed one.
    dart.engine.destroy();
    toDart.clear();
    dart = second;
    new MethodChannel(dart.engine.getDartSide(), CHANNEL).setMethodCallHandler((call, result) -> { });
    assertEquals(0, call("connectDevice", Map.of("address", ADDRESS)));
    call("disconnectDevice", Map.of("name", "Earbuds", "address", ADDRESS));
    assertTrue(toDart.toString(), toDart.isEmpty());
  }

  @Test
  public void upgradesFirmwareFromAFile() throws Exception {
    // A 10000-byte zero file serves as firmware. Both OTA entry points refuse it until a device is
    // connected.
    File firmware = File.createTempFile("firmware", ".ufw");
    Files.write(firmware.toPath(), new byte[10000]);
    assertEquals(-1, call("startJieliOtaOperation", Map.of("operation_id", "o1", "file_path", firmware.getPath(),
        "transport_address", ADDRESS, "stable_device_identity", "d1")));
    assertEquals(-1, call("startOTA", Map.of("otaFile", firmware.getPath())));
    connect();
    assertEquals(0, call("startOTA", Map.of("otaFile", firmware.getPath())));
    // The startOTA run ends with an onOTAStatus event naming onStopOTA.
    assertEquals("onStopOTA", last("onOTAStatus").get("function"));
    assertEquals(0, call("startJieliOtaOperation", Map.of("operation_id", "o1", "file_path", firmware.getPath(),
        "transport_address", ADDRESS, "stable_device_identity", "d1")));
    assertEquals("completed", last("onJieliOtaOperationEvent").get("phase"));
  }

  @Test
  public void readsAndSetsPhoneVolumes() throws Exception {
    assertEquals("Android 15", call("getPlatformVersion", null));
    assertEquals(false, call("getCallState", null));
    assertEquals(0, call("startSystemOutputVolumeObservation", null));
    // Volumes are fractions from 0.0 to 1.0, and both ends read back exactly.
    assertEquals(0, call("setSystemOutputVolume", Map.of("volume", 0.0)));
    assertEquals(0.0, (Double) call("getSystemOutputVolume", null), 0.0);
    assertEquals(0, call("setSystemOutputVolume", Map.of("volume", 1.0)));
    assertEquals(1.0, (Double) call("getSystemOutputVolume", null), 0.0);
    // Observation started above reports the change to Dart.
    assertEquals(1.0, last("onSystemOutputVolumeChanged").get("value"));
    assertEquals(0, call("setCommunicationVolume", Map.of("volume", 1.0)));
    assertEquals(1.0, (Double) call("getCommunicationVolume", null), 0.0);
    assertEquals(0, call("stopSystemOutputVolumeObservation", null));
  }

  @Test
  public void pushesThePhoneVolumeToTheEarbuds() throws Exception {
    connect();
    assertEquals(0, call("startDeviceVolumeSync", Map.of("initialVolume", 0.25)));
    AudioManager audio = RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);
    // Sets the music stream to its maximum and broadcasts the volume-changed action so the sync
    // sees the change.
    audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
    RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
    ShadowLooper.idleMainLooper();
    Map<?, ?> info = (Map<?, ?>) call("getDeviceInfo", null);
    // The push to the device is asynchronous, so this polls until the device reports 16.
    for (int wait = 0; wait < 100 && !info.get("volume").equals(16); wait++) {
      Thread.sleep(10);
      ShadowLooper.idleMainLooper();
      info = (Map<?, ?>) call("getDeviceInfo", null);
    }
    assertEquals(16, info.get("volume"));
    assertEquals(0, call("stopDeviceVolumeSync", null));
  }

  @Test
  public void setsDeviceVolumeAndPlaysTheAlarmBell() throws Exception {
    // Without a connected device the call fails with the NO_DEVICE error code.
    assertEquals("error:NO_DEVICE", call("setDeviceVolume", Map.of("volume", 0.5)));
    connect();
    assertEquals(0, call("setDeviceVolume", Map.of("volume", 0.5)));
    // A volume of 0.5 is stored as device level 8.
    assertEquals(8, ((Map<?, ?>) call("getDeviceInfo", null)).get("volume"));
    assertEquals(0, call("auditionAlarmBell", null));
    assertEquals(0, call("stopPlayAlarmBell", null));
  }
}
