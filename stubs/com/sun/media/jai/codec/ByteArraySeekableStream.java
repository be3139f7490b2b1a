/*
 * Stand-in for the JAI imaging API, which no registry serves: a small working replacement with only
 * the members that the engine calls, handing the real work on to javax.imageio and jai-imageio-core.
 */
package com.sun.media.jai.codec;

/** A SeekableStream over bytes held in memory. */
public class ByteArraySeekableStream extends SeekableStream {
    /**
     * Position only moves forward: JAI's class has seek and getFilePointer, and this stub has
     * neither.
     */
    private final byte[] data;
    private int position;

    public ByteArraySeekableStream(byte[] data) {
        this.data = data;
    }

    @Override
    public int read() {
        return position < data.length ? data[position++] & 0xFF : -1;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) {
        if (length == 0) {
            return 0;
        }
        if (position >= data.length) {
            return -1;
        }
        int count = Math.min(length, data.length - position);
        System.arraycopy(data, position, buffer, offset, count);
        position += count;
        return count;
    }

    @Override
    public int available() {
        return data.length - position;
    }
}
