package tika.words;

// Records whether a position exceeds the horizontal and the vertical limit.

final class OverflowFlags {

    private boolean widthExceeded;

    private boolean heightExceeded;

    OverflowFlags() {
        this(false, false);
    }

    OverflowFlags(boolean widthExceeded, boolean heightExceeded) {
        this.widthExceeded = widthExceeded;
        this.heightExceeded = heightExceeded;
    }

    // Gets whether the horizontal limit is exceeded.

    final boolean isWidthExceeded() {
        return widthExceeded;
    }

    // Gets whether the vertical limit is exceeded.

    final boolean isHeightExceeded() {
        return heightExceeded;
    }

    static OverflowFlags fromBits(long value, int maxRight, int maxBottom) {
        final int x = (int) value;
        // The low 32 bits of value are read as float bits for x. Both tests are strict, so a
        // position equal to the limit does not overflow.
        boolean xoverflow = Float.intBitsToFloat(x) > (float) maxRight;

        boolean yoverflow = tika.words.internal.PackedPoint.getY(value) > maxBottom;

        return new OverflowFlags(xoverflow, yoverflow);

    }

    static OverflowFlags compare(FlaggedValue2 x, FlaggedValue2 y, int maxRight, int maxBottom) {
        // A marked value never counts as overflow.
        boolean xoverflow = !x.isMarked() && x.getValue() > maxRight;
        boolean yoverflow = !y.isMarked() && y.getValue() > maxBottom;

        return new OverflowFlags(xoverflow, yoverflow);
    }


}
