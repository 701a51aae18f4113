package io;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * A growing byte buffer that reads a stream in chunks.
 */
public class ByteArrayBuilder {

    private byte[] buffer;
    private int size;

    public ByteArrayBuilder(int capacity) {
        buffer = new byte[Math.max(capacity, 16)];
    }

    /**
     * Reads up to maxCount bytes onto the end, growing the buffer as needed. Returns the number of
     * bytes read, or -1 at the end of the stream.
     */
    public int readInto(InputStream inputStream, int maxCount) throws IOException {
        if (buffer.length - size < maxCount) {
            buffer = Arrays.copyOf(buffer, Math.max(buffer.length * 2, size + maxCount));
        }
        int count = inputStream.read(buffer, size, maxCount);
        if (count > 0) {
            size += count;
        }
        return count;
    }

    public byte[] toByteArray() {
        return Arrays.copyOf(buffer, size);
    }
}
