// Stand-in for the Flutter embedding's BinaryMessenger (io.flutter is served by no registry here).
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

public interface BinaryMessenger {
  void send(String channel, ByteBuffer message, BinaryReply callback);

  default void send(String channel, ByteBuffer message) {
    send(channel, message, null);
  }

  void setMessageHandler(String channel, BinaryMessageHandler handler);

  interface BinaryReply {
    void reply(ByteBuffer reply);
  }

  interface BinaryMessageHandler {
    void onMessage(ByteBuffer message, BinaryReply reply);
  }
}
