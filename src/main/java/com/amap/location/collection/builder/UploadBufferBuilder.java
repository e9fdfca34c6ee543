/*
 * Holds one shared builder with a 5120-byte buffer, reachable only through INSTANCE because the
 * constructor is private.
 */
package com.amap.location.collection.builder;

/**
 * A builder to build the upload buffer.
 *
 */
public class UploadBufferBuilder extends AbstractBuilder {

    /**
     * The instance of UploadBufferBuilder.
     */
    public static final UploadBufferBuilder INSTANCE = new UploadBufferBuilder();

    private UploadBufferBuilder() {
        super(5120);
    }
}
