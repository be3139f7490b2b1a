/*
 * Holds a partial byte and a bit index, and gives the single-bit mask for that index counted from
 * either end.
 */
package tika.words.internal;

abstract class BitCursor {
    protected boolean msbFirst;

    protected byte b;
    protected int idx;

    protected BitCursor(boolean msbFirst) {
        this.msbFirst = msbFirst;
        reset();
    }

    protected final void reset() {
        this.b = 0;
        this.idx = 0;
    }

    /**
     * For example, idx 0 gives 128 (byte -128) when msbFirst, or 1 otherwise.
     */
    protected final byte currentMask() {
        if (this.msbFirst) {
            return (byte) (128 >> this.idx);
        }
        return (byte) (1 << this.idx);
    }
}
