/*
 * Wraps the bytes 0 to 99 in a stream that reports no mark support, behind an 8-byte
 * BufferedInputStream. After reading two bytes, the test seeks 50 forward from the current
 * position.
 */
package com.drarorel.tika.asp.words.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;

import org.junit.jupiter.api.Test;

/** A stream that can go back, over an input stream that supports mark and reset. */
class RewindableInputSourceTest {
    @Test
    void seeksForwardFromTheCurrentPositionPastWhatIsBuffered() throws Exception {
        byte[] data = new byte[100];
        for (int i = 0; i < data.length; i++)
            data[i] = (byte) i;
        FilterInputStream unmarkable = new FilterInputStream(new ByteArrayInputStream(data)) {
            @Override
            public boolean markSupported() {
                return false;
            }
        };
        RewindableInputSource source = new RewindableInputSource(new BufferedInputStream(unmarkable, 8));
        source.readByte();
        source.readByte();

        // From position 2, a seek of 50 lands on 52, beyond the 8 bytes buffered. Each byte equals
        // its index, so the next read returns 52.
        assertEquals(52, source.seek(50, 1));
        assertEquals(52, source.position());
        assertEquals(52, source.readByte());
    }
}
