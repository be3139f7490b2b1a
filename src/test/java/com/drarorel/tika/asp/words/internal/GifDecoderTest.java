/*
 * Decodes a tiny GIF from a stream that hands out one byte per read and reports nothing available,
 * so the decoder has to keep reading until every field, the global color table included, is
 * complete.
 */
package com.drarorel.tika.asp.words.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.InputStream;

import org.junit.jupiter.api.Test;

class GifDecoderTest {
    @Test
    void readsAColorTableDeliveredInSmallChunks() {
        // A 1x1 GIF with a two-color global table, from a stream that hands out one byte per read.
        int[] gif = {'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, 0x80, 0, 0, 255, 255, 255, 0, 0, 0,
                0x2C, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 1, 0, 0x3B};
        byte[] bytes = new byte[gif.length];
        for (int i = 0; i < gif.length; i++)
            bytes[i] = (byte) gif[i];
        // At most one byte per read and an available count of 0 mean that a single read, or a wait
        // on available, would leave the color table short.
        InputStream in = new FilterInputStream(new ByteArrayInputStream(bytes)) {
            @Override
            public int read(byte[] b, int off, int len) throws java.io.IOException {
                return super.read(b, off, Math.min(len, 1));
            }

            @Override
            public int available() {
                return 0;
            }
        };
        // The expected result of decode is 0 once all the bytes have been gathered.
        assertEquals(0, new GifDecoder().decode(in));
    }
}
