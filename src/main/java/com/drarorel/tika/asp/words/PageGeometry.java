/*
 * Reads margins and the gutter by numeric key from a section attribute source, and the gutter
 * placement flags from DocumentSettings. getSideValue picks the attribute for the side, takes the
 * absolute value for top and bottom, and adds the gutter only when asked and when the side is the
 * one getGutterSide picks. Nothing is cached, so every call reads the current values.
 */
package com.drarorel.tika.asp.words;

/**
 * The distance of the text area from each side of a page, in twips: the margin of the side plus
 * the gutter where it applies. Sides are 0 left, 1 top, 2 right and 3 bottom.
 */
final class PageGeometry
{
    PageGeometry(SectionAttrSource sectionAttrs, DocumentSettings settings)
    {
        this.sectionAttrs = sectionAttrs;
        this.settings = settings;
    }

    /**
     * The margin of the side in twips. A negative top or bottom margin (an exact margin that the
     * header or footer may not push) counts by its size. With withGutter set, the gutter is added
     * to the side that holds it.
     */
    final int getSideValue(int side, boolean withGutter)
    {
        int value;
        switch (side)
        {
            case 0:
                value = getAttr(2280);
                break;
            case 1:
                value = Math.abs(getAttr(2300));
                break;
            case 2:
                value = getAttr(2290);
                break;
            case 3:
                value = Math.abs(getAttr(2310));
                break;
            default:
                throw new IllegalArgumentException("side");
        }

        // For example, with a left margin of 1440, a gutter of 360 and the gutter on side 0, side
        // 0 with the gutter gives 1800. With gutterAtTop set and no mirroring, side 0 gives 1440
        // and side 1 gets the 360.
        if (withGutter && side == getGutterSide())
            value += getAttr(2312);

        return value;
    }

    /**
     * The side that holds the gutter: the top when the document asks for it and the pages are not
     * mirrored, the right for a right-to-left gutter, otherwise the left.
     */
    private int getGutterSide()
    {
        // Mirrored margins override gutterAtTop, so the gutter then goes to the left or right.
        if (settings.gutterAtTop && !settings.mirrorMargins)
            return 1;

        // The attribute must be a non-null Boolean; unboxing a null value throws
        // NullPointerException.
        if (((Boolean) sectionAttrs.fetchSectionAttr(2410)).booleanValue())
            return 2;

        return 0;
    }

    private int getAttr(int key)
    {
        // Each key must hold a non-null Integer, or the cast or unboxing throws.
        return ((Integer) sectionAttrs.fetchSectionAttr(key)).intValue();
    }

    private final SectionAttrSource sectionAttrs;
    private final DocumentSettings settings;
}
