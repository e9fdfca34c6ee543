// Stand-in for the Flutter embedding's EventChannel (io.flutter is served by no registry here):
// "listen"/"cancel" calls come in on the channel, events go out on it as reply envelopes.
package io.flutter.plugin.common;

public final class EventChannel {
  private final BinaryMessenger messenger;
  private final String name;
  private final StandardMethodCodec codec = StandardMethodCodec.INSTANCE;

  public EventChannel(BinaryMessenger messenger, String name) {
    this.messenger = messenger;
    this.name = name;
  }

  public void setStreamHandler(StreamHandler handler) {
    messenger.setMessageHandler(name, handler == null ? null : (message, reply) -> {
      MethodCall call = codec.decodeMethodCall(message);
      if ("listen".equals(call.method)) {
        handler.onListen(call.arguments, new EventSink() {
          @Override
          public void success(Object event) {
            messenger.send(name, codec.encodeSuccessEnvelope(event));
          }

          @Override
          public void error(String errorCode, String errorMessage, Object errorDetails) {
            messenger.send(name, codec.encodeErrorEnvelope(errorCode, errorMessage, errorDetails));
          }

          @Override
          public void endOfStream() {
            messenger.send(name, null);
          }
        });
      } else if ("cancel".equals(call.method)) {
        handler.onCancel(call.arguments);
      }
      // This stub replies success to every call; Flutter replies null to an unknown method, an
      // error to a cancel with no active stream, and an error envelope when onListen throws.
      reply.reply(codec.encodeSuccessEnvelope(null));
    });
  }

  public interface StreamHandler {
    void onListen(Object arguments, EventSink events);

    void onCancel(Object arguments);
  }

  public interface EventSink {
    void success(Object event);

    void error(String errorCode, String errorMessage, Object errorDetails);

    void endOfStream();
  }
}
