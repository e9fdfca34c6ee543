/*
 * Starts the app under Robolectric (the Android host here): builds MainActivity, which registers
 * the plugins, then plays the Dart side. With no arguments it prints the registered channels;
 * else it takes triples "channel method json-arguments" (one argument or several), sends each as a method call and prints
 * the reply and whatever the plugins send back meanwhile (events, calls to Dart). Byte arrays
 * are written as "hex:..." strings both ways. On a pigeon API ("dev.flutter.pigeon.") the method
 * is sent its JSON argument list, and "listen" prints what comes to the Dart methods named.
 */
package com.pelvolin.app;

import android.Manifest;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import androidx.startup.InitializationProvider;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardMessageCodec;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class Launcher {
  public static void main(String[] args) {
    System.setProperty("launch.args", String.join(" ", args));
    org.junit.runner.Result result = JUnitCore.runClasses(Launcher.class);
    for (Failure failure : result.getFailures()) System.out.println(failure.getTrace());
    System.exit(result.wasSuccessful() ? 0 : 1);
  }

  @Test
  public void launch() throws Exception {
    // The user has let the app draw over other apps and record audio.
    ShadowSettings.setCanDrawOverlays(true);
    Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    // Bluetooth is on and allowed, and a pair of earbuds is paired with the phone.
    Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH,
        Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
    BluetoothDevice earbuds = ShadowBluetoothDevice.newInstance("10:20:30:40:50:60");
    Shadows.shadowOf(earbuds).setName("Earbuds");
    Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Set.of(earbuds));
    // Android starts the manifest's content providers with the process; Robolectric leaves that to us.
    Robolectric.setupContentProvider(InitializationProvider.class, "com.pelvolin.app.androidx-startup");
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    FlutterEngine engine = activity.getFlutterEngine();
    JSONTokener line = new JSONTokener(System.getProperty("launch.args", ""));
    if (line.nextClean() == 0) {
      System.out.println("channels: " + engine.getDartExecutor().getChannels());
      return;
    }
    DartExecutor dart = engine.getDartSide();
    Services services = new Services();
    line.back();
    for (char next = line.nextClean(); next != 0; next = line.nextClean()) {
      line.back();
      String channel = word(line);
      String method = word(line);
      Object arguments = toValue(line.nextValue());
      AtomicBoolean done = new AtomicBoolean();
      if (channel.startsWith("dev.flutter.pigeon.")) {
        // A pigeon API: "listen" takes the Dart methods to print, any other method is sent its
        // argument list.
        if (method.equals("listen")) {
          for (Object name : (List<?>) arguments) {
            new BasicMessageChannel<>(dart, channel + "." + name, PIGEON).setMessageHandler((message, reply) -> {
              System.out.println("from " + channel + "." + name + ": " + show(message));
              reply.reply(List.of());
            });
          }
          continue;
        }
        new BasicMessageChannel<>(dart, channel + "." + method, PIGEON).send(arguments, reply -> {
          System.out.println(channel + "." + method + " reply: " + show(reply));
          done.set(true);
        });
      } else {
        dart.setMessageHandler(channel, (message, reply) -> {
          Object value = StandardMessageCodec.INSTANCE.decodeMessage(message);
          System.out.println("from " + channel + ": " + show(value));
          reply.reply(null);
        });
        new MethodChannel(dart, channel).invokeMethod(method, arguments, new MethodChannel.Result() {
          @Override
          public void success(Object result) {
            System.out.println(channel + " reply: " + show(result));
            done.set(true);
          }

          @Override
          public void error(String code, String message, Object details) {
            System.out.println(channel + " error: " + code + " " + message + " " + details);
            done.set(true);
          }

          @Override
          public void notImplemented() {
            System.out.println(channel + " not implemented");
            done.set(true);
          }
        });
      }
      // Robolectric's clock stands still unless moved, so it is moved along with real time.
      for (int wait = 0; wait < 1000 && !done.get(); wait++) {
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        services.run();
        Thread.sleep(10);
      }
      ShadowLooper.idleMainLooper();
      services.run();
    }
    // A second more for what the plugins still send back from their background work.
    for (int wait = 0; wait < 100; wait++) {
      ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
      services.run();
      Thread.sleep(10);
    }
  }

  /** Plays Android's part for the app's services, of which Robolectric only records a start or a stop. */
  static final class Services {
    private final Map<String, ServiceController<? extends Service>> running = new HashMap<>();

    /** Creates a started service and hands it the start; destroys one that was stopped or stopped itself. */
    void run() throws ClassNotFoundException {
      ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
      for (Intent intent = app.getNextStartedService(); intent != null; intent = app.getNextStartedService()) {
        String name = intent.getComponent().getClassName();
        if (!running.containsKey(name)) {
          running.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create());
        }
        running.get(name).withIntent(intent).startCommand(0, 0);
      }
      for (Intent intent = app.getNextStoppedService(); intent != null; intent = app.getNextStoppedService()) {
        ServiceController<? extends Service> service = running.remove(intent.getComponent().getClassName());
        if (service != null) service.destroy();
      }
      running.values().removeIf(service -> Shadows.shadowOf(service.get()).isStoppedBySelf() && service.destroy() != null);
    }
  }

  /** Pigeon's codec: a data class is its type byte (129 and up) and its field list, written {"#129":[...]}. */
  private static final StandardMessageCodec PIGEON = new StandardMessageCodec() {
    @Override
    protected void writeValue(ByteArrayOutputStream stream, Object value) {
      if (value instanceof Map && ((Map<?, ?>) value).size() == 1
          && ((Map<?, ?>) value).keySet().iterator().next().toString().startsWith("#")) {
        Map.Entry<?, ?> entry = ((Map<?, ?>) value).entrySet().iterator().next();
        stream.write(Integer.parseInt(entry.getKey().toString().substring(1)));
        super.writeValue(stream, entry.getValue());
      } else {
        super.writeValue(stream, value);
      }
    }

    @Override
    protected Object readValueOfType(byte type, ByteBuffer buffer) {
      return (type & 0xff) < 129 ? super.readValueOfType(type, buffer) : Map.of("#" + (type & 0xff), readValue(buffer));
    }
  };

  private static String word(JSONTokener line) throws Exception {
    StringBuilder word = new StringBuilder();
    for (char c = line.nextClean(); c > ' '; c = line.next()) word.append(c);
    return word.toString();
  }

  private static Object toValue(Object json) throws Exception {
    if (json instanceof JSONObject) {
      Map<String, Object> map = new HashMap<>();
      for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
        String key = keys.next();
        map.put(key, toValue(((JSONObject) json).get(key)));
      }
      return map;
    }
    if (json instanceof JSONArray) {
      List<Object> list = new ArrayList<>();
      for (int i = 0; i < ((JSONArray) json).length(); i++) list.add(toValue(((JSONArray) json).get(i)));
      return list;
    }
    if (json instanceof String && ((String) json).startsWith("hex:")) {
      return HexFormat.of().parseHex(((String) json).substring(4));
    }
    return json == JSONObject.NULL ? null : json;
  }

  private static Object show(Object value) {
    if (value instanceof List) {
      List<Object> shown = new ArrayList<>();
      for (Object item : (List<?>) value) shown.add(show(item));
      return shown;
    }
    if (value instanceof Map) {
      Map<Object, Object> shown = new HashMap<>();
      for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) shown.put(entry.getKey(), show(entry.getValue()));
      return shown;
    }
    return value instanceof byte[] ? "hex:" + HexFormat.of().formatHex((byte[]) value) : value;
  }
}
