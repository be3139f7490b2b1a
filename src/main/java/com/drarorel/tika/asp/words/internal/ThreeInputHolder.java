/*
 * Bundles three readers so one object carries all three inputs. Each getter returns the reader
 * built in the constructor, so first, second and third always read buffer, buffer2 and buffer3.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Wraps each buffer in its own BigEndianReader, kept for the holder's lifetime.
 */
final class ThreeInputHolder {
    
    private BigEndianReader first;
    private BigEndianReader second;
    private BigEndianReader third;

    ThreeInputHolder(ByteBuffer2 buffer, ByteBuffer2 buffer2, ByteBuffer2 buffer3) {
        first = new BigEndianReader(buffer);
        second = new BigEndianReader(buffer2);
        third = new BigEndianReader(buffer3);
    }

    final BigEndianReader getFirst() {
        return first;
    }

    final BigEndianReader getSecond() {
        return second;
    }

    final BigEndianReader getThird() {
        return third;
    }

}
