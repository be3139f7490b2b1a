package com.drarorel.tika.asp.words.internal;

/**
 * Wraps each buffer in its own ArrayUtil, kept for the holder's lifetime.
 */
final class ThreeInputHolder {
    
    private ArrayUtil first;
    private ArrayUtil second;
    private ArrayUtil third;

    ThreeInputHolder(ByteBuffer2 buffer, ByteBuffer2 buffer2, ByteBuffer2 buffer3) {
        first = new ArrayUtil(buffer);
        second = new ArrayUtil(buffer2);
        third = new ArrayUtil(buffer3);
    }

    /**
     * Each getter returns the same reader on every call, never a new one.
     */
    final ArrayUtil getFirst() {
        return first;
    }

    final ArrayUtil getSecond() {
        return second;
    }

    final ArrayUtil getThird() {
        return third;
    }

}
