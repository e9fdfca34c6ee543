// Stand-in for the FlatBuffers builder as the AMap collection code calls it, by short member
// names the served flatbuffers-java doesn't have. It writes the FlatBuffers wire format: data
// grows from the end of a little-endian buffer towards its start, tables point back at shared
// vtables, vectors and strings carry a length prefix. a is the buffer, b the free space left.
package com.google.flatbuffers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.StandardCharsets;

public class FlatBufferBuilder {
  public static final Charset n = StandardCharsets.UTF_8;

  public ByteBuffer a;
  public int b;
  /** Largest alignment asked for so far. */
  public int c = 1;
  /** Field offsets of the table being built, by slot. */
  public int[] d;
  public int e;
  /** A table or vector is being built. */
  public boolean f;
  public boolean g;
  /** Offset where the current table began. */
  public int h;
  /** Offsets of the vtables written so far. */
  public int[] i = new int[16];
  public int j;
  public int k;
  public CharsetEncoder l = n.newEncoder();

  /** Starts over on the given buffer, filling it from its end. */
  public FlatBufferBuilder m(ByteBuffer buffer) {
    a = buffer;
    a.clear();
    a.order(ByteOrder.LITTLE_ENDIAN);
    c = 1;
    b = a.capacity();
    e = 0;
    f = false;
    g = false;
    h = 0;
    j = 0;
    k = 0;
    return this;
  }

  private int offset() {
    return a.capacity() - b;
  }

  /** Makes room for size bytes after additional bytes, aligned to size; grows the buffer. */
  public void o(int size, int additional) {
    if (size > c) {
      c = size;
    }
    int align = (~(a.capacity() - b + additional) + 1) & (size - 1);
    while (b < align + size + additional) {
      int used = a.capacity() - b;
      ByteBuffer grown = ByteBuffer.allocate(Math.max(1, a.capacity() * 2)).order(ByteOrder.LITTLE_ENDIAN);
      grown.position(grown.capacity() - used);
      grown.put(a.array(), a.arrayOffset() + b, used);
      b += grown.capacity() - a.capacity();
      a = grown;
    }
    for (int x = 0; x < align; x++) {
      a.put(--b, (byte) 0);
    }
  }

  public void a(byte x) {
    o(1, 0);
    a.put(--b, x);
  }

  private void putShort(short x) {
    o(2, 0);
    b -= 2;
    a.putShort(b, x);
  }

  private void putInt(int x) {
    o(4, 0);
    b -= 4;
    a.putInt(b, x);
  }

  /** Adds a reference to an offset made earlier in this buffer. */
  public void e(int off) {
    o(4, 0);
    putInt(offset() - off + 4);
  }

  public void b(int slot, byte x) {
    a(x);
    q(slot);
  }

  public void c(int slot, int x) {
    putInt(x);
    q(slot);
  }

  public void d(int slot, long x) {
    o(8, 0);
    a.putLong(b -= 8, x);
    q(slot);
  }

  /** An offset of 0 means no value, and the field is left out. */
  public void f(int slot, int off) {
    if (off != 0) {
      e(off);
      q(slot);
    }
  }

  public void g(int slot, short x) {
    putShort(x);
    q(slot);
  }

  /** Records that the value just written belongs to the given field of the current table. */
  public void q(int slot) {
    d[slot] = offset();
  }

  public void r(int numFields) {
    if (f) {
      throw new IllegalStateException("FlatBuffers: object serialization must not be nested.");
    }
    if (d == null || d.length < numFields) {
      d = new int[numFields];
    }
    e = numFields;
    java.util.Arrays.fill(d, 0, e, 0);
    f = true;
    h = offset();
  }

  /** Ends the table: writes its vtable, or points at an equal one written before. */
  public int j() {
    if (d == null || !f) {
      throw new AssertionError("FlatBuffers: endTable called without startTable");
    }
    putInt(0);
    int tableOffset = offset();
    int last = e - 1;
    while (last >= 0 && d[last] == 0) {
      last--;
    }
    for (int x = last; x >= 0; x--) {
      putShort((short) (d[x] != 0 ? tableOffset - d[x] : 0));
    }
    putShort((short) (tableOffset - h));
    putShort((short) ((last + 1 + 2) * 2));
    int existing = 0;
    int length = a.getShort(b);
    search:
    for (int x = 0; x < j; x++) {
      int other = a.capacity() - i[x];
      if (length == a.getShort(other)) {
        for (int y = 2; y < length; y += 2) {
          if (a.getShort(b + y) != a.getShort(other + y)) {
            continue search;
          }
        }
        existing = i[x];
        break;
      }
    }
    if (existing != 0) {
      b = a.capacity() - tableOffset;
      a.putInt(b, existing - tableOffset);
    } else {
      if (j == i.length) {
        i = java.util.Arrays.copyOf(i, j * 2);
      }
      i[j++] = offset();
      a.putInt(a.capacity() - tableOffset, offset() - tableOffset);
    }
    f = false;
    return tableOffset;
  }

  /** Adds the text as a zero-terminated UTF-8 vector. */
  public int i(CharSequence s) {
    try {
      ByteBuffer bytes = l.reset().encode(CharBuffer.wrap(s));
      a((byte) 0);
      s(1, bytes.remaining(), 1);
      a.position(b -= bytes.remaining());
      a.put(bytes);
      return k();
    } catch (java.nio.charset.CharacterCodingException ex) {
      throw new IllegalArgumentException(ex);
    }
  }

  public void s(int elemSize, int numElems, int alignment) {
    if (f) {
      throw new IllegalStateException("FlatBuffers: object serialization must not be nested.");
    }
    k = numElems;
    o(4, elemSize * numElems);
    o(alignment, elemSize * numElems);
    f = true;
  }

  public int k() {
    f = false;
    putInt(k);
    return offset();
  }

  /** Writes the reference to the root table; the data then starts at b. */
  public void l(int root) {
    o(c, 4);
    e(root);
    a.position(b);
    g = true;
  }

  /** The finished data, from b to the end of the buffer. */
  public byte[] p() {
    if (!g) {
      throw new AssertionError("FlatBuffers: you can only access the serialized buffer after it has been finished by FlatBufferBuilder.finish().");
    }
    byte[] out = new byte[a.capacity() - b];
    a.position(b);
    a.get(out);
    return out;
  }
}
