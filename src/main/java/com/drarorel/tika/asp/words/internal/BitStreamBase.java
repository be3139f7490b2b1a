/*
 * Holds the bit-cursor state for a byte-wise bit stream, choosing whether bit index 0 means the
 * most or the least significant bit.
 */
package com.drarorel.tika.asp.words.internal;

abstract class BitStreamBase {
    protected BitStreamBase(boolean input1) {
        this.msbFirst = input1;
        this.reset();
    }

    protected final void reset() {
        this.currentByte = 0;
        this.bitIndex = 0;
    }

    protected final byte currentMask() {
        // Bit index 2 yields 0x20 here and 0x04 otherwise.
        if (this.msbFirst) {
            return (byte)(128 >> this.bitIndex);
        }
        return (byte)(1 << this.bitIndex);
    }

    protected boolean msbFirst;
    protected byte currentByte;
    protected int bitIndex;
}
