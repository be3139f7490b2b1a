/*
 * Turns the position codes of a floating table into attribute strings for writing. Both anchor
 * methods share one switch, while the two position methods pass the code on to the ValueParser
 * name lookups. The class holds no state and its constructor is private, so it is used only
 * through its static methods.
 */
package com.drarorel.tika.asp.words;

/**
 * The w:tblpPr attribute values of a floating table's position codes, the inverse of the
 * EnumParser readers: anchors as ST_HAnchor/ST_VAnchor names, positions as ST_XAlign/ST_YAlign
 * names.
 */
final class TablePositionFormatter
{
    private TablePositionFormatter()
    {
    }

    /**
     * Anchor codes as EnumParser reads them: 0 margin, 1 page, 2 text.
     */
    static String formatHorizontalAnchor(int anchor)
    {
        return anchorName(anchor);
    }

    static String formatVerticalAnchor(int anchor)
    {
        return anchorName(anchor);
    }

    /**
     * A HorizontalAlignment code as its ST_XAlign name.
     */
    static String formatHorizontalPosition(int alignment)
    {
        return ValueParser.horizontalAlignName(alignment);
    }

    /**
     * A VerticalAlignment code as its ST_YAlign name; INLINE gives "inline".
     */
    static String formatVerticalPosition(int alignment)
    {
        // INLINE is answered here, so ValueParser is consulted only for the other codes.
        if (alignment == VerticalAlignment.INLINE)
            return "inline";
        return ValueParser.verticalAlignName(alignment);
    }

    /**
     * An unknown code gives "text", the anchor a table has when none is written.
     */
    private static String anchorName(int anchor)
    {
        // For example, formatHorizontalAnchor(1) gives "page", and formatVerticalAnchor(5) falls
        // through to default and gives "text". Both anchor axes share this one mapping.
        switch (anchor)
        {
            case 0:
                return "margin";
            case 1:
                return "page";
            default:
                return "text";
        }
    }
}
