/*
 * Subclasses FlatBufferBuilder so that any Throwable from i for some text is caught and i is
 * called again with an empty string.
 */
package com.amap.location.collection.builder;

import com.google.flatbuffers.FlatBufferBuilder;

public class RobustFlatBufferBuilder extends FlatBufferBuilder {

    @Override
    public final int i(CharSequence s) {
        try {
            return super.i(s);
        } catch (Throwable e) {
            // fall back to an empty string when creating the string fails
        }
        return super.i("");
    }

}
