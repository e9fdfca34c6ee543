/*
 * Subclasses FlatBufferBuilder so that any Throwable from createString for some text is caught and
 * createString is called again with an empty string.
 */
package com.amap.location.collection.builder;

import com.google.flatbuffers.FlatBufferBuilder;

public class RobustFlatBufferBuilder extends FlatBufferBuilder {

    @Override
    public final int createString(CharSequence s) {
        try {
            return super.createString(s);
        } catch (Throwable e) {
            // fall back to an empty string when creating the string fails
        }
        return super.createString("");
    }

}
