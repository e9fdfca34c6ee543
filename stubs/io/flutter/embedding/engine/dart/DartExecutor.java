// Stand-in for the Flutter embedding's DartExecutor (io.flutter is served by no registry here):
// one side of a pair of messengers; what one side sends reaches the handler that the other side
// registered for that channel name, and the reply comes back to the sender.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DartExecutor implements BinaryMessenger {
  private final Map<String, BinaryMessageHandler> handlers = new ConcurrentHashMap<>();
  private DartExecutor peer;

  public static DartExecutor[] createPair() {
    DartExecutor platform = new DartExecutor();
    DartExecutor dart = new DartExecutor();
    platform.peer = dart;
    dart.peer = platform;
    return new DartExecutor[] {platform, dart};
  }

  @Override
  public void send(String channel, ByteBuffer message, BinaryReply callback) {
    BinaryMessageHandler handler = peer.handlers.get(channel);
    if (handler == null) {
      if (callback != null) callback.reply(null);
      return;
    }
    handler.onMessage(message, reply -> {
      if (callback != null) callback.reply(reply);
    });
  }

  @Override
  public void setMessageHandler(String channel, BinaryMessageHandler handler) {
    if (handler == null) handlers.remove(channel);
    else handlers.put(channel, handler);
  }

  public java.util.Set<String> getChannels() {
    return new java.util.TreeSet<>(handlers.keySet());
  }
}
