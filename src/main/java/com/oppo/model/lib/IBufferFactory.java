/*
 * Makes direct float buffers in native byte order at four bytes per float, so 16 floats take 64
 * bytes.
 */
package com.oppo.model.lib;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Direct buffers in native byte order, so native code and GL can read and fill them in place.
 */
public class IBufferFactory {
    public static FloatBuffer newFloatBuffer(int floatCount) {
        return ByteBuffer.allocateDirect(floatCount * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }
}
