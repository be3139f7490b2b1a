/*
 * The base of a glyph record: it holds the header fields and writes them, and subclasses add the
 * outline data after.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * A glyph of a 'glyf' table: the number of contours (negative for a composite glyph) and the
 * bounding box, followed by the outline data of the kind of glyph.
 */
abstract class TrueTypeGlyph
{
    /**
     * True for a glyph without contours, which takes no room in the table.
     */
    public final boolean isEmpty()
    {
        // Only a zero count is empty; the negative count of a composite glyph is not.
        return numberOfContours == 0;
    }

    /**
     * Writes the glyph header: the contour count and the bounding box.
     */
    public void write(final BigEndianWriter writer) throws Exception
    {
        // Five big-endian 16-bit values, ten bytes, in this order; an override that adds outline
        // data must write this header first.
        writer.writeShort(numberOfContours);
        writer.writeShort(xMin);
        writer.writeShort(yMin);
        writer.writeShort(xMax);
        writer.writeShort(yMax);
    }

    /**
     * Public and mutable; whoever builds the glyph sets these before write is called.
     */
    public short numberOfContours;
    public short xMin;
    public short yMin;
    public short xMax;
    public short yMax;
}
