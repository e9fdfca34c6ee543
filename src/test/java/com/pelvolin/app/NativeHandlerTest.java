/*
 * Calls the native handler channel from the Dart side and checks the effects through Robolectric
 * shadows. It covers audio mode and focus replies, copying a file URI into a new file, sharing
 * text and files through a chooser, and reading the GPS last known location. Share calls reply
 * with null, which Dart.call turns into the string "null".
 */
package com.pelvolin.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class NativeHandlerTest {
  private final Dart dart = new Dart();

  @Test
  public void switchesAudioAndHoldsFocus() throws Exception {
    dart.call("native_handler", "switchToSpeaker", null);
    assertEquals(AudioManager.MODE_IN_COMMUNICATION, dart.call("native_handler", "getAudioMode", null));
    // The focus calls take a bare boolean as their arguments, not a map; both are expected to
    // reply 0.
    assertEquals(0, dart.call("native_handler", "requestAudioFocus", false));
    assertEquals(0, dart.call("native_handler", "abandonAudioFocus", true));
  }

  @Test
  public void copiesUriToFileAndSharesText() throws Exception {
    File source = File.createTempFile("note", ".txt");
    Files.writeString(source.toPath(), "abc");
    // A file URI of a temp file; the reply is the path of a new copy that must hold the same
    // bytes.
    String copy = (String) dart.call("native_handler", "fromUri", Map.of("uriString", source.toURI().toString()));
    assertArrayEquals("abc".getBytes(), Files.readAllBytes(new File(copy).toPath()));
    assertEquals("null", dart.call("native_handler", "shareText", Map.of("text", "hi")));
    Intent chooser = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    // The recording is placed in the app's files directory, and the shared URI is expected to name
    // it as files/rec.wav under the file provider's authority.
    File recording = new File(RuntimeEnvironment.getApplication().getFilesDir(), "rec.wav");
    Files.writeString(recording.toPath(), "RIFF");
    assertEquals("null", dart.call("native_handler", "shareFile", Map.of("filePath", recording.getPath())));
    // The started activity is the chooser; the send intent carrying the stream URI is nested
    // inside it as EXTRA_INTENT.
    Intent send = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals("content://com.pelvolin.app.fileProvider/files/rec.wav", send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
  }

  @Test
  public void answersLastKnownLocation() throws Exception {
    LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    ShadowLocationManager shadow = Shadows.shadowOf(manager);
    // With GPS disabled and no location set, the call fails with LOCATION_ERROR.
    shadow.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
    assertEquals("error:LOCATION_ERROR", dart.call("native_handler", "getCurrentLocation", null));
    // The provider is enabled again before the last known location is set; the reply is then a map
    // of the two coordinates as doubles.
    shadow.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    Location location = new Location(LocationManager.GPS_PROVIDER);
    location.setLatitude(31.2);
    location.setLongitude(121.5);
    shadow.setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    assertEquals(Map.of("latitude", 31.2, "longitude", 121.5), dart.call("native_handler", "getCurrentLocation", null));
  }
}
