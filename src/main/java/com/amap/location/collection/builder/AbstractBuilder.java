/*
 * Gives each subclass a heap ByteBuffer of a chosen capacity and a RobustFlatBufferBuilder that
 * starts out on that buffer.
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
        builder.init(buffer, FlatBufferBuilder.HeapByteBufferFactory.INSTANCE);
    }

}
