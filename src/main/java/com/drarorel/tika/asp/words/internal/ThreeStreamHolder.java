package com.drarorel.tika.asp.words.internal;

/**
 * Holds one BinaryWriter per buffer, created in the order first, second, third.
 */
final class ThreeStreamHolder {

    private BinaryWriter first;
    private BinaryWriter second;
    private BinaryWriter third;

    ThreeStreamHolder(ByteBuffer2 buffer, ByteBuffer2 buffer2, ByteBuffer2 buffer3) throws Exception {
        first = new BinaryWriter(buffer);
        second = new BinaryWriter(buffer2);
        third = new BinaryWriter(buffer3);
    }

    /**
     * Each getter returns the same writer on every call.
     */
    final BinaryWriter getFirst() {
        return first;
    }

    final BinaryWriter getSecond() {
        return second;
    }

    final BinaryWriter getThird() {
        return third;
    }
    
}
