/*
 * Exercises the offline resource downloader only through its Flutter channels, using the Dart
 * helper to call "offline_resource_downloader/methods" and to collect what arrives on
 * "offline_resource_downloader/events". Two tests serve a file from a local HttpServer bound to
 * port 0 and enqueue a task that points at it. They then poll getTask every 100 ms, at most 100
 * times, until the task reaches a final status, and stop the server afterwards. The third test
 * needs no server: it checks argument validation and that cancel reports on the event stream.
 * Replies are compared as the helper renders them, where an error shows as "error:" plus its code.
 */
package com.pelvolin.app;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OfflineResourceDownloaderTest {
  private static final String METHODS = "offline_resource_downloader/methods";
  private final Dart dart = new Dart();

  @Test
  public void downloadsToTheDestination() throws Exception {
    // A 100,000-byte payload whose length is checked twice below: as the task's downloadedBytes
    // and as the size of the file on disk.
    byte[] body = new byte[100_000];
    for (int i = 0; i < body.length; i++) body[i] = (byte) i;
    // Port 0 lets the system pick a free port, which is read back from getAddress() when the URL
    // is built.
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/res.bin", exchange -> {
      // Passing the exact length sends a fixed Content-Length rather than a chunked body.
      exchange.sendResponseHeaders(200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    server.start();
    // createTempFile serves only to find the temporary directory; the nanoTime suffix names a
    // destination that does not exist yet, so its final length reflects this download alone.
    File destination = new File(File.createTempFile("download", "").getParent(), "res-" + System.nanoTime() + ".bin");
    // Subscribing before enqueue captures events that are posted right after the task starts.
    List<Object> events = dart.listen("offline_resource_downloader/events");
    String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/res.bin";
    // enqueue answers with the task id it was given.
    assertEquals("t1", dart.call(METHODS, "enqueue", Map.of("taskId", "t1", "url", url,
        "destinationPath", destination.getPath(), "resourceId", "r1", "displayName", "Res")));
    Object task = null;
    // Up to 100 polls of 100 ms, about ten seconds; if the loop runs out, the assertions below
    // fail on the last state seen.
    for (int wait = 0; wait < 100; wait++) {
      task = dart.call(METHODS, "getTask", Map.of("taskId", "t1"));
      // The completed event is posted after the status is stored, so wait for both.
      if ("completed".equals(((Map<?, ?>) task).get("status"))
          && "completed".equals(((Map<?, ?>) events.get(events.size() - 1)).get("status"))) break;
      Thread.sleep(100);
    }
    server.stop(0);
    // The byte count comes back as a Long, so 100_000L is needed for assertEquals to match.
    assertEquals(100_000L, ((Map<?, ?>) task).get("downloadedBytes"));
    assertEquals(body.length, destination.length());
    assertEquals("completed", ((Map<?, ?>) events.get(events.size() - 1)).get("status"));
  }

  @Test
  public void aFailedDownloadReportsItsError() throws Exception {
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      // A length of -1 sends the 404 with no body.
      exchange.sendResponseHeaders(404, -1);
      exchange.close();
    });
    server.start();
    String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/none.bin";
    dart.call(METHODS, "enqueue", Map.of("taskId", "t3", "url", url,
        "destinationPath", File.createTempFile("download", "").getPath(), "resourceId", "r3", "displayName", "None"));
    // Starting from an empty map makes the first status check fail, so the loop sleeps before its
    // first getTask.
    Map<?, ?> task = Map.of();
    for (int wait = 0; wait < 100 && !"failed".equals(task.get("status")); wait++) {
      Thread.sleep(100);
      task = (Map<?, ?>) dart.call(METHODS, "getTask", Map.of("taskId", "t3"));
    }
    server.stop(0);
    // The failure message carries the HTTP status, and the task keeps the resourceId it was
    // enqueued with.
    assertEquals("HTTP 404", task.get("message"));
    assertEquals("r3", task.get("resourceId"));
  }

  @Test
  public void cancelsAndRejectsMissingArguments() throws Exception {
    List<Object> events = dart.listen("offline_resource_downloader/events");
    // Only a taskId is given, so enqueue is rejected with offline_downloader_error.
    assertEquals("error:offline_downloader_error", dart.call(METHODS, "enqueue", Map.of("taskId", "t2")));
    // Cancelling the task that was never accepted still succeeds with a null reply and posts a
    // canceled event carrying just taskId and status.
    assertEquals("null", dart.call(METHODS, "cancel", Map.of("taskId", "t2")));
    assertEquals(Map.of("taskId", "t2", "status", "canceled"), events.get(events.size() - 1));
  }
}
