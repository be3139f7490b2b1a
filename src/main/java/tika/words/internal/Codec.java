/*
 * Declares a byte reader and writer over caller buffers, with a count and a reset.
 */
package tika.words.internal;

public interface Codec {
    void writeBytes(byte[] data, int offset, int value);

    int readBytes(byte[] buf, int offset);

    int getCount();

    void reset();
}
