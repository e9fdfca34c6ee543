// Stand-in for the Flutter embedding's StandardMessageCodec (io.flutter is served by no registry
// here): the standard value types with their type bytes; sizes are written as plain 4-byte ints.
package io.flutter.plugin.common;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StandardMessageCodec implements MessageCodec<Object> {
  public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();

  @Override
  public ByteBuffer encodeMessage(Object message) {
    if (message == null) return null;
    ByteArrayOutputStream stream = new ByteArrayOutputStream();
    writeValue(stream, message);
    ByteBuffer buffer = ByteBuffer.allocateDirect(stream.size());
    buffer.put(stream.toByteArray());
    buffer.flip();
    return buffer;
  }

  @Override
  public Object decodeMessage(ByteBuffer message) {
    if (message == null) return null;
    message.order(ByteOrder.nativeOrder());
    // This stub ignores bytes left after the value; Flutter throws IllegalArgumentException when
    // any remain.
    return readValue(message);
  }

  protected static void writeSize(ByteArrayOutputStream stream, int value) {
    writeInt(stream, value);
  }

  protected static void writeInt(ByteArrayOutputStream stream, int value) {
    ByteBuffer b = ByteBuffer.allocate(4).order(ByteOrder.nativeOrder()).putInt(value);
    stream.write(b.array(), 0, 4);
  }

  protected static void writeLong(ByteArrayOutputStream stream, long value) {
    ByteBuffer b = ByteBuffer.allocate(8).order(ByteOrder.nativeOrder()).putLong(value);
    stream.write(b.array(), 0, 8);
  }

  protected static void writeDouble(ByteArrayOutputStream stream, double value) {
    writeLong(stream, Double.doubleToLongBits(value));
  }

  protected static void writeBytes(ByteArrayOutputStream stream, byte[] bytes) {
    writeSize(stream, bytes.length);
    stream.write(bytes, 0, bytes.length);
  }

  protected static int readSize(ByteBuffer buffer) {
    return buffer.getInt();
  }

  protected static byte[] readBytes(ByteBuffer buffer) {
    byte[] bytes = new byte[readSize(buffer)];
    buffer.get(bytes);
    return bytes;
  }

  protected void writeValue(ByteArrayOutputStream stream, Object value) {
    if (value == null) {
      stream.write(0);
    } else if (value instanceof Boolean) {
      stream.write((Boolean) value ? 1 : 2);
    } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
      stream.write(3);
      writeInt(stream, ((Number) value).intValue());
    } else if (value instanceof Long) {
      stream.write(4);
      writeLong(stream, (Long) value);
    } else if (value instanceof Float || value instanceof Double) {
      // Flutter pads the stream to an 8-byte boundary before a double, and before the elements of
      // long[] and double[] (4 bytes for int[]); this stub neither writes nor reads such padding.
      stream.write(6);
      writeDouble(stream, ((Number) value).doubleValue());
    } else if (value instanceof CharSequence) {
      stream.write(7);
      writeBytes(stream, value.toString().getBytes(StandardCharsets.UTF_8));
    } else if (value instanceof byte[]) {
      stream.write(8);
      writeBytes(stream, (byte[]) value);
    } else if (value instanceof int[]) {
      stream.write(9);
      int[] array = (int[]) value;
      writeSize(stream, array.length);
      for (int n : array) writeInt(stream, n);
    } else if (value instanceof long[]) {
      stream.write(10);
      long[] array = (long[]) value;
      writeSize(stream, array.length);
      for (long n : array) writeLong(stream, n);
    } else if (value instanceof double[]) {
      stream.write(11);
      double[] array = (double[]) value;
      writeSize(stream, array.length);
      for (double n : array) writeDouble(stream, n);
    } else if (value instanceof List) {
      stream.write(12);
      List<?> list = (List<?>) value;
      writeSize(stream, list.size());
      for (Object item : list) writeValue(stream, item);
    } else if (value instanceof Map) {
      stream.write(13);
      Map<?, ?> map = (Map<?, ?>) value;
      writeSize(stream, map.size());
      for (Map.Entry<?, ?> entry : map.entrySet()) {
        writeValue(stream, entry.getKey());
        writeValue(stream, entry.getValue());
      }
    } else {
      // In this stub, BigInteger and float[] also end up here, and their type bytes fall to the
      // default case on reading; Flutter encodes them as types 5 and 14.
      throw new IllegalArgumentException("Unsupported value: '" + value + "' of type '" + value.getClass() + "'");
    }
  }

  protected final Object readValue(ByteBuffer buffer) {
    if (!buffer.hasRemaining()) throw new IllegalArgumentException("Message corrupted");
    return readValueOfType(buffer.get(), buffer);
  }

  protected Object readValueOfType(byte type, ByteBuffer buffer) {
    switch (type) {
      case 0: return null;
      case 1: return true;
      case 2: return false;
      case 3: return buffer.getInt();
      case 4: return buffer.getLong();
      case 6: return buffer.getDouble();
      case 7: return new String(readBytes(buffer), StandardCharsets.UTF_8);
      case 8: return readBytes(buffer);
      case 9: {
        int[] array = new int[readSize(buffer)];
        for (int i = 0; i < array.length; i++) array[i] = buffer.getInt();
        return array;
      }
      case 10: {
        long[] array = new long[readSize(buffer)];
        for (int i = 0; i < array.length; i++) array[i] = buffer.getLong();
        return array;
      }
      case 11: {
        double[] array = new double[readSize(buffer)];
        for (int i = 0; i < array.length; i++) array[i] = buffer.getDouble();
        return array;
      }
      case 12: {
        int size = readSize(buffer);
        List<Object> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) list.add(readValue(buffer));
        return list;
      }
      case 13: {
        int size = readSize(buffer);
        Map<Object, Object> map = new HashMap<>();
        for (int i = 0; i < size; i++) map.put(readValue(buffer), readValue(buffer));
        return map;
      }
      default: throw new IllegalArgumentException("Message corrupted");
    }
  }
}
