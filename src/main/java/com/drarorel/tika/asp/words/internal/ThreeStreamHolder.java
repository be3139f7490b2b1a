/*
 * Bundles three writers over separate buffers. The getters return the instances built in the
 * constructor; if building any writer throws, the exception propagates and no holder is returned.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Holds one BigEndianWriter per buffer, created in the order first, second, third.
 */
final class ThreeStreamHolder {

    private BigEndianWriter first;
    private BigEndianWriter second;
    private BigEndianWriter third;

    ThreeStreamHolder(ByteBuffer2 buffer, ByteBuffer2 buffer2, ByteBuffer2 buffer3) throws Exception {
        first = new BigEndianWriter(buffer);
        second = new BigEndianWriter(buffer2);
        third = new BigEndianWriter(buffer3);
    }

    final BigEndianWriter getFirst() {
        return first;
    }

    final BigEndianWriter getSecond() {
        return second;
    }

    final BigEndianWriter getThird() {
        return third;
    }
    
}
