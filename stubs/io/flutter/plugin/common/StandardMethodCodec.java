// Stand-in for the Flutter embedding's StandardMethodCodec (io.flutter is served by no registry
// here): method calls and reply envelopes over StandardMessageCodec.
package io.flutter.plugin.common;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

public final class StandardMethodCodec {
  public static final StandardMethodCodec INSTANCE = new StandardMethodCodec();
  private final StandardMessageCodec messageCodec = StandardMessageCodec.INSTANCE;

  public ByteBuffer encodeMethodCall(MethodCall call) {
    // Flutter writes the name and arguments as two bare values, and envelopes as a 0 or 1 byte
    // followed by the values; this stub wraps both in lists.
    return messageCodec.encodeMessage(Arrays.asList(call.method, call.arguments));
  }

  public MethodCall decodeMethodCall(ByteBuffer message) {
    List<?> list = (List<?>) messageCodec.decodeMessage(message);
    return new MethodCall((String) list.get(0), list.get(1));
  }

  public ByteBuffer encodeSuccessEnvelope(Object result) {
    return messageCodec.encodeMessage(Arrays.asList(0, result));
  }

  public ByteBuffer encodeErrorEnvelope(String code, String message, Object details) {
    return messageCodec.encodeMessage(Arrays.asList(1, code, message, details));
  }

  public Object decodeEnvelope(ByteBuffer envelope) {
    List<?> list = (List<?>) messageCodec.decodeMessage(envelope);
    if (Integer.valueOf(0).equals(list.get(0))) return list.get(1);
    throw new FlutterException((String) list.get(1), (String) list.get(2), list.get(3));
  }
}
