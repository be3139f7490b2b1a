/*
 * Wraps an int of flag bits, read as a 32-bit value or starting empty, and combines sets by union
 * and intersection.
 */
package com.drarorel.tika.asp.words.internal;

final class FlagSet2 {
    private FlagSet2(int value) {
        this.flags = value;
    }

    FlagSet2(BinaryReader reader) throws Exception {
        this.flags = reader.readInt32();
    }

    FlagSet2() {
        this(0);
    }

    final void union(FlagSet2 flagSet) {
        this.flags |= flagSet.flags;
    }

    private int flags;

    final boolean isAll() {
        return this.flags == ALL_FLAGS.flags;
    }

    final FlagSet2 intersect(FlagSet2 flagSet) {
        FlagSet2 result = new FlagSet2();
        result.union(new FlagSet2(this.flags & flagSet.flags));
        return result;
    }

    static final FlagSet2 ALL_FLAGS = new FlagSet2(0x80FF);

    final boolean isDifferent(FlagSet2 flagSet) {
        // True when the argument has a bit this set lacks: this 0x01 against 0x03 gives true,
        // while 0x03 against 0x01 gives false.
        return ((this.flags | flagSet.flags) ^ this.flags) != 0;
    }

}
