/*
 * Compresses 4096 random bytes and decompresses the packed result, then checks that the round trip
 * returns the input byte for byte.
 */
package com.drarorel.tika.asp.words;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.util.Random;

import org.junit.jupiter.api.Test;

import com.drarorel.tika.asp.words.internal.ByteBuffer2;

/** VBA stream compression. */
class Lz77CodecTest {
    @Test
    void readsBackAChunkStoredUncompressed() throws Exception {
        byte[] data = new byte[4096];
        // The fixed seed of 1 produces the same bytes on every run, so any failure repeats.
        new Random(1).nextBytes(data);
        ByteBuffer2 packed = new ByteBuffer2();
        Lz77Codec.compress(new ByteBuffer2(data), packed);

        ByteBuffer2 unpacked = new ByteBuffer2();
        Lz77Codec.decompress(new ByteBuffer2(packed.toByteArray()), unpacked);

        assertArrayEquals(data, unpacked.toByteArray());
    }
}
