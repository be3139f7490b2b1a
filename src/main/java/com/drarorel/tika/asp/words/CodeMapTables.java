/*
 * Converts frame position codes in both directions between the DOC values and the engine's
 * alignment and relative-position constants. It uses plain switch tables and keeps no state.
 */
package com.drarorel.tika.asp.words;

/**
 * The codes the DOC format gives frame positions (sprmPDxaAbs, sprmPDyaAbs, sprmPPc) and the
 * engine's alignment and "relative to" values they stand for.
 * <p>
 * A horizontal frame position (XAS) is a position in twips, or one of the alignments 0 left,
 * -4 centre, -8 right, -12 inside and -16 outside. A vertical one (YAS) is a position, or 0 inline,
 * -4 top, -8 centre, -12 bottom, -16 inside and -20 outside. The positioning byte keeps what the
 * frame is placed against: horizontally 0 the column, 1 the margin and 2 the page; vertically
 * 0 the margin, 1 the page and 2 the paragraph.
 */
final class CodeMapTables
{
    private CodeMapTables()
    {
    }

    /**
     * The HorizontalAlignment (1 left to 5 outside) an XAS value stands for, or Integer.MIN_VALUE
     * for a position.
     */
    static int decodeOffsetA(int xas)
    {
        switch (xas)
        {
            case 0:
                return HorizontalAlignment.LEFT;
            case -4:
                return HorizontalAlignment.CENTER;
            case -8:
                return HorizontalAlignment.RIGHT;
            case -12:
                return HorizontalAlignment.INSIDE;
            case -16:
                return HorizontalAlignment.OUTSIDE;
            default:
                // Any other value is a real position in twips, for example 1440; Integer.MIN_VALUE
                // tells the caller to use it as a position instead of an alignment.
                return Integer.MIN_VALUE;
        }
    }

    /** The XAS value of a HorizontalAlignment other than none. */
    static int encodeOffsetA(int alignment)
    {
        // Example: CENTER gives -4, and decodeOffsetA(-4) gives CENTER back; LEFT reaches the
        // default and gives 0, which decodes to LEFT again.
        switch (alignment)
        {
            case HorizontalAlignment.CENTER:
                return -4;
            case HorizontalAlignment.RIGHT:
                return -8;
            case HorizontalAlignment.INSIDE:
                return -12;
            case HorizontalAlignment.OUTSIDE:
                return -16;
            default:
                // Left, and any alignment the format has no code for.
                return 0;
        }
    }

    /**
     * The VerticalAlignment (-1 inline, 1 top to 5 outside) a YAS value stands for, or
     * Integer.MIN_VALUE for a position.
     */
    static int decodeOffsetB(int yas)
    {
        switch (yas)
        {
            case 0:
                return VerticalAlignment.INLINE;
            case -4:
                return VerticalAlignment.TOP;
            case -8:
                return VerticalAlignment.CENTER;
            case -12:
                return VerticalAlignment.BOTTOM;
            case -16:
                return VerticalAlignment.INSIDE;
            case -20:
                return VerticalAlignment.OUTSIDE;
            default:
                // As for XAS, any value outside the six codes, such as 720, is a position and
                // yields Integer.MIN_VALUE.
                return Integer.MIN_VALUE;
        }
    }

    /** The YAS value of a VerticalAlignment other than none. */
    static int encodeOffsetB(int alignment)
    {
        // INLINE and unmapped alignments both fall to 0, so a value decoded from 0 encodes back to
        // 0, while an unmapped alignment comes back as INLINE.
        switch (alignment)
        {
            case VerticalAlignment.TOP:
                return -4;
            case VerticalAlignment.CENTER:
                return -8;
            case VerticalAlignment.BOTTOM:
                return -12;
            case VerticalAlignment.INSIDE:
                return -16;
            case VerticalAlignment.OUTSIDE:
                return -20;
            default:
                // Inline, and any alignment the format has no code for.
                return 0;
        }
    }

    /** The RelativeHorizontalPosition of the horizontal positioning code (0 column, 1 margin, 2 page). */
    static int decodePrimaryCode(int code)
    {
        // Only 1 and 2 are named; 0 and any other code, such as 3, decode as the column, so
        // encoding afterwards gives 0 rather than the original code.
        switch (code)
        {
            case 1:
                return RelativeHorizontalPosition.MARGIN;
            case 2:
                return RelativeHorizontalPosition.PAGE;
            default:
                return RelativeHorizontalPosition.COLUMN;
        }
    }

    /** The horizontal positioning code of a RelativeHorizontalPosition; the column for those it has none for. */
    static int encodePrimaryCode(int position)
    {
        // The round trip holds for margin (1) and page (2); every other position, the column
        // included, becomes 0.
        switch (position)
        {
            case RelativeHorizontalPosition.MARGIN:
                return 1;
            case RelativeHorizontalPosition.PAGE:
                return 2;
            default:
                return 0;
        }
    }

    /** The RelativeVerticalPosition of the vertical positioning code (0 margin, 1 page, 2 paragraph). */
    static int decodeSecondaryCode(int code)
    {
        // Only 0 and 1 are named; every other code decodes as the paragraph, so a code of 5
        // re-encodes as 2.
        switch (code)
        {
            case 0:
                return RelativeVerticalPosition.MARGIN;
            case 1:
                return RelativeVerticalPosition.PAGE;
            default:
                return RelativeVerticalPosition.PARAGRAPH;
        }
    }

    /** The vertical positioning code of a RelativeVerticalPosition; the paragraph for those it has none for. */
    static int encodeSecondaryCode(int position)
    {
        // Encoding gives 2 for the paragraph and for any position that has no code, which matches
        // the decode default.
        switch (position)
        {
            case RelativeVerticalPosition.MARGIN:
                return 0;
            case RelativeVerticalPosition.PAGE:
                return 1;
            default:
                return 2;
        }
    }
}
