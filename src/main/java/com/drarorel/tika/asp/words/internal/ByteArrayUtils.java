/*
 * Static helpers only; findSplitOffset reads two little-endian unsigned 32-bit sizes from the
 * start of the data and returns their difference as an index into it.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Helpers over byte arrays.
 */
public final class ByteArrayUtils {
    private ByteArrayUtils() {
    }

    /**
     * Where the font file starts in embedded font data (the EOT layout FontSubsetter writes): the
     * total size (first little-endian int) less the font data size (second int) is the size of the
     * header before it. Data too short to hold the two sizes, or sizes that do not fit the data,
     * give 0, so the whole data goes after the split.
     */
    public static int findSplitOffset(byte[] data) {
        if (data == null || data.length < 8)
            return 0;
        long total = readUInt32(data, 0);
        long fontDataSize = readUInt32(data, 4);
        long header = total - fontDataSize;
        // Example: a total of 1000 with a font size of 900 gives 100; a total of 500 with 900
        // makes the header negative and gives 0.
        if (header < 0 || header > data.length)
            return 0;
        return (int) header;
    }

    private static long readUInt32(byte[] data, int offset) {
        // Each byte is masked with 0xFFL so it is read unsigned; the result is a long from 0 to
        // 2^32−1, which keeps the subtraction in the caller from going wrong through int sign.
        return (data[offset] & 0xFFL) | (data[offset + 1] & 0xFFL) << 8 | (data[offset + 2] & 0xFFL) << 16
                | (data[offset + 3] & 0xFFL) << 24;
    }
}
