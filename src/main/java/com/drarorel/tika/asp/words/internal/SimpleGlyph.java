/*
 * Reads and writes a TrueType simple glyph: contour end points, hinting instructions, per-point
 * flags and delta-encoded coordinates. read expands repeated flags, decodes each coordinate
 * according to its flags and accumulates the deltas into absolute points. write emits the same
 * data in full form, with flags carrying only the on-curve bit and every delta as a signed 16-bit
 * value. computeBounds refreshes the bounding box from the points.
 */
package com.drarorel.tika.asp.words.internal;

final class SimpleGlyph extends TrueTypeGlyph
{
    public static SimpleGlyph read(final BigEndianReader reader) throws Exception
    {
        final SimpleGlyph glyph = new SimpleGlyph();
        glyph.numberOfContours = reader.readShort();
        // Negative contour counts, which mark composite glyphs, are rejected.
        if (glyph.numberOfContours < 0)
        {
            throw new IllegalStateException("Invalid contours number.");
        }
        glyph.xMin = reader.readShort();
        glyph.yMin = reader.readShort();
        glyph.xMax = reader.readShort();
        glyph.yMax = reader.readShort();
        // An empty glyph stops after the bounding box, leaving points and instructions unset.
        if (glyph.isEmpty())
        {
            return glyph;
        }
        final IntList2 endPtsOfContours = new IntList2(glyph.numberOfContours);
        for (int i = 0; i < glyph.numberOfContours; ++i)
        {
            endPtsOfContours.add(reader.readShort() & 0xFFFF);
        }
        // Sorting puts the largest end point last; the point count is that index plus 1, so end
        // points 3 and 9 give 10 points.
        endPtsOfContours.sort();
        final int numPoints = 1 + endPtsOfContours.get(glyph.numberOfContours - 1);
        final int instructionCount = reader.readShort() & 0xFFFF;
        glyph.instructions = reader.readBytes(instructionCount);
        final byte[] flags = new byte[numPoints];
        int len = 0;
        while (len < numPoints)
        {
            final byte flag = reader.readByte();
            flags[len++] = flag;
            // a set repeat bit is followed by the number of extra copies of this flag
            if (NodeUtils.hasFlag(flag, (byte)8))
            {
                // The repeat count is an unsigned byte, and one that would run past the point
                // count is rejected.
                final int repeatCount = reader.readByte() & 0xFF;
                if (repeatCount > numPoints - len)
                {
                    throw new IllegalStateException("Invalid flags repeat count.");
                }
                for (int repeat = 0; repeat < repeatCount; ++repeat)
                {
                    flags[len++] = flag;
                }
            }
        }
        final int[] xDeltas = new int[numPoints];
        for (int i = 0; i < numPoints; ++i)
        {
            // Flag bit 0x02 marks a one-byte x delta and 0x10 gives its sign or, for two-byte
            // deltas, marks a repeated coordinate; 0x04 and 0x20 do the same for y.
            xDeltas[i] = readCoordinate(reader, NodeUtils.hasFlag(flags[i], (byte)2), NodeUtils.hasFlag(flags[i], (byte)16));
        }
        final int[] yDeltas = new int[numPoints];
        for (int i = 0; i < numPoints; ++i)
        {
            yDeltas[i] = readCoordinate(reader, NodeUtils.hasFlag(flags[i], (byte)4), NodeUtils.hasFlag(flags[i], (byte)32));
        }
        glyph.points = new GlyphPoint[numPoints];
        short xAcc = 0;
        short yAcc = 0;
        for (int i = 0; i < numPoints; ++i)
        {
            // Absolute coordinates are running sums of the deltas in short arithmetic, so they
            // wrap at 16 bits.
            xAcc += (short)xDeltas[i];
            yAcc += (short)yDeltas[i];
            final GlyphPoint point = new GlyphPoint(xDeltas[i], yDeltas[i], xAcc, yAcc,
                                                    NodeUtils.hasFlag(flags[i], (byte)1), endPtsOfContours.contains(i));
            glyph.points[i] = point;
        }
        return glyph;
    }

    private static short readCoordinate(final BigEndianReader reader, final boolean isShortVector, final boolean skipOrIsPositive) throws Exception
    {
        if (isShortVector)
        {
            // Examples: a one-byte delta of 5 gives +5 when skipOrIsPositive is set and -5 when
            // not; without the short flag, a set bit means delta 0 and nothing is read.
            return (short)((reader.readByte() & 0xFF) * (skipOrIsPositive ? 1 : -1));
        }
        return skipOrIsPositive ? ((short)0) : reader.readShort();
    }

    public final void computeBounds()
    {
        // With no points the stored bounding box is kept as it is.
        if (this.points.length == 0)
        {
            return;
        }
        this.xMin = (short)this.points[0].getX();
        this.xMax = (short)this.points[0].getX();
        this.yMin = (short)this.points[0].getY();
        this.yMax = (short)this.points[0].getY();
        for (int i = 1; i < this.points.length; ++i)
        {
            this.xMin = MathUtil.min(this.xMin, (short)this.points[i].getX());
            this.xMax = MathUtil.max(this.xMax, (short)this.points[i].getX());
            this.yMin = MathUtil.min(this.yMin, (short)this.points[i].getY());
            this.yMax = MathUtil.max(this.yMax, (short)this.points[i].getY());
        }
    }

    @Override
    public final void write(final BigEndianWriter writer) throws Exception
    {
        // An empty glyph writes nothing, not even what super.write would add.
        if (this.isEmpty())
        {
            return;
        }
        super.write(writer);
        // The order matches what read expects: header, contour end indices, instructions, flags, x
        // deltas, y deltas.
        this.writeFlagIndices(writer);
        this.writeInstructions(writer);
        this.writeFlagsAndCoords(writer);
    }

    private void writeFlagIndices(final BigEndianWriter writer) throws Exception
    {
        for (int i = 0; i < this.points.length; ++i)
        {
            // End indices are written in point order, one for each point marked as a contour end.
            if (this.points[i].isEndOfContour())
            {
                writer.writeShort(i);
            }
        }
    }

    private void writeInstructions(final BigEndianWriter writer) throws Exception
    {
        writer.writeShort(this.instructions.length);
        writer.write(this.instructions, 0, this.instructions.length);
    }

    private void writeFlagsAndCoords(final BigEndianWriter writer) throws Exception
    {
        writeBytes(writer, onCurveFlags());
        writeXCoords(writer);
        writeYCoords(writer);
    }

    private byte[] onCurveFlags()
    {
        final byte[] flags = new byte[this.points.length];
        for (int i = 0; i < this.points.length; ++i)
        {
            // Only the on-curve bit is set, so readers take every coordinate as a two-byte signed
            // delta, and with no repeat bits there is one flag byte per point.
            flags[i] = (byte)(this.points[i].isOnCurve() ? 1 : 0);
        }
        return flags;
    }

    private static void writeBytes(final BigEndianWriter writer, final byte[] values) throws Exception
    {
        writer.write(values, 0, values.length);
    }

    private void writeXCoords(final BigEndianWriter writer) throws Exception
    {
        for (int i = 0; i < this.points.length; ++i)
        {
            writer.writeShort(this.points[i].getDeltaX());
        }
    }

    private void writeYCoords(final BigEndianWriter writer) throws Exception
    {
        for (int i = 0; i < this.points.length; ++i)
        {
            writer.writeShort(this.points[i].getDeltaY());
        }
    }
    
    public GlyphPoint[] points;

    public byte[] instructions;
}
