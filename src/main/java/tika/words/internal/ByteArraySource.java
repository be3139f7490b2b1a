/*
 * Supplies a slice of a byte array as a stream and reports where the slice starts and ends.
 */
package tika.words.internal;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ByteArraySource extends AbstractByteSource {

    private byte[] bytes;
    private int offset;
    private int length;

    @Override
    public final InputStream openStream() throws IOException {
        // Each call returns a fresh stream over the slice, so repeated calls each read again from
        // offset.
        return new ByteArrayInputStream(bytes, offset, length);
    }

    public final byte[] getBytes() {
        return bytes;
    }

    public final int getOffset() {
        return offset;
    }

    public final int getEnd() {
        // With offset 4 and length 10 the end is 14, while a length of zero or less leaves the end
        // at 4.
        int end = offset;
        if (length > 0) {
            end += length;
        }
        return end;
    }
}
