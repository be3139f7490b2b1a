package com.drarorel.tika.asp.words;

/**
 * One coordinate of a shape handle: a kind and the number that goes with it. Kinds 1 and 2 stand
 * for the near and far edge, 3 for the centre, 4 for a formula index, 5 for an adjust value
 * index and 6 for a literal value; 0 is an unset coordinate.
 */
final class CompressedInt {
    CompressedInt() {
        this(0, 0);
    }

    CompressedInt(int type, int extra) {
        this.type = type;
        this.extra = extra;
    }

    final int getType() {
        return type;
    }

    /**
     * The literal value or the index, as the kind says.
     */
    final int getExtra() {
        return extra;
    }

    private final int type;
    private final int extra;
}
