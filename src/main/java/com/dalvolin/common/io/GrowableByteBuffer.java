/*
 * Byte array that grows as data is read into it from an InputStream, with size counting the valid
 * bytes. getBuffer returns the backing array itself, which may be longer than size and is replaced
 * when it grows. Callers should read only the first getSize bytes and fetch the array again after
 * each readFrom.
 */
package com.dalvolin.common.io;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class GrowableByteBuffer {

    private byte[] buffer;

    private int size;

    public GrowableByteBuffer() {
        this(0);
    }

    public GrowableByteBuffer(int initCapacity) {
        // Capacity is never below 32 bytes, so no-argument and tiny requests start at 32.
        initCapacity = Math.max(32, initCapacity);
        this.buffer = new byte[initCapacity];
    }

    private void ensureCapacity(int requiredSize) {
        if (buffer.length < requiredSize) {
            // Grows by half or to the exact need, whichever is larger. A 32-byte buffer that needs
            // 40 becomes 48, and one that needs 100 becomes 100.
            int newSize = Math.max(buffer.length * 3 / 2, requiredSize);
            buffer = Arrays.copyOf(buffer, newSize);
        }
    }

    public byte[] getBuffer() {
        return buffer;
    }

    public int readFrom(@NonNull InputStream src, int maxReadSize) throws IOException {
        ensureCapacity(size + maxReadSize);
        int count = src.read(buffer, size, maxReadSize);
        // At end of stream read returns -1, which leaves size unchanged and is passed back to the
        // caller.
        if (count > 0) {
            this.size += count;
        }
        return count;
    }

    public int getSize() {
        return this.size;
    }

}
