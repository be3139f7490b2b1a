package com.drarorel.tika.asp.words.internal;

/**
 * One set of vertical font metrics in font units, as FontSubsetter builds it from the OS/2 and hhea
 * tables: the extent above the baseline, the extent below it and the full line height (both extents
 * plus the line gap).
 */
public final class FontBox {
    /**
     * @param advance extent above the baseline
     * @param side    extent below the baseline, as a positive value
     * @param height  line height: both extents plus the line gap
     */
    public FontBox(int advance, int side, int height) {
        this.advance = advance;
        this.side = side;
        this.height = height;
    }

    /** The extent above the baseline. */
    public final int getAdvance() {
        return advance;
    }

    /** The extent below the baseline. */
    public final int getSide() {
        return side;
    }

    /** The line height, line gap included. */
    public final int getHeight() {
        return height;
    }

    private final int advance;
    private final int side;
    private final int height;
}
