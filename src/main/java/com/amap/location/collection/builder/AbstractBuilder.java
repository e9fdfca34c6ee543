/*
 * Gives each subclass a heap ByteBuffer of a chosen capacity and a RobustFlatBufferBuilder, whose
 * fields are set directly before it is handed that buffer.
 */
package com.amap.location.collection.builder;

import com.google.flatbuffers.FlatBufferBuilder;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public abstract class AbstractBuilder {

    public final ByteBuffer buffer;

    public final RobustFlatBufferBuilder builder;

    public AbstractBuilder(int capacity) {
        buffer = ByteBuffer.allocate(capacity);
        // FlatBuffers data is little-endian, so the byte order is set before the builder receives
        // the buffer.
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        builder = new RobustFlatBufferBuilder();
        // initial builder state
        builder.c = 1;
        builder.d = null;
        builder.e = 0;
        builder.f = false;
        builder.g = false;
        builder.i = new int[16];
        builder.j = 0;
        builder.k = 0;
        builder.l = FlatBufferBuilder.n.newEncoder();
        builder.m(buffer);
    }

}
