package tika.words;

import tika.words.internal.KeywordTable;

// Encapsulates math for processing nodes in linear layouts.

abstract class LinearDirection {
    /**
     * The index in directionNames selects the class, so the table order must match the cases. Any
     * other index throws IllegalStateException.
     */
    public static LinearDirection ofName(String name) {
        return switch (LinearDirection.directionNames.indexOf(name)) {
            case 0 -> new BottomDirection();
            case 1 -> new LeftDirection();
            case 2 -> new RightDirection();
            case 3 -> new TopDirection();
            default -> throw new IllegalStateException("Unexpected linear direction parameter.");
        };
    }

    // Measures the size of a box as viewed in this direction.

    public abstract float sizeOf(long size);

    // Returns the initial position as viewed in this direction.

    public abstract float startOf(long pos);

    // Passes a node's packed position to the sink.

    public abstract void place(Element2 node, long pos, KeyframeList sink);

    // Passes a node's position along this direction to the sink.

    public abstract void place(Element2 node, float pos, KeyframeList sink);

    // Packs the lengths along and across this direction into a size.

    public abstract long packSpan(float firstLen, float secondLen);

    // Packs a node's position within a box of the given size into a point.

    public abstract long packPos(float pos, float len, float center, long boxSize);

    // Calculates the offset that aligns a box within a region of the given
    // size.

    public abstract float alignOffset(float len, long boxSize, int horzAlign, int vertAlign);

    /**
     * The order must stay B, L, R, T to match the switch in ofName.
     */
    private static final KeywordTable directionNames = new KeywordTable(
        "fromB", "fromL", "fromR", "fromT");
}
