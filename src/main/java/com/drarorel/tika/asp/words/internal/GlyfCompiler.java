/*
 * Rebuilds glyph tables for a font subset and decodes glyph outlines, using the glyph access
 * inherited from GlyphReader. computeCount renumbers the kept glyphs into a dense range and writes
 * new glyf, loca and hmtx data. remap keeps every glyph number but empties unused glyphs. Both
 * hand their glyphs to a GlyphBuilder and keep its bytes in this object's fields, which the
 * getters then return. computeGlyphs reads outlines, placing composite components recursively with
 * their transforms and offsets.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.ArrayList;

/**
 * Rebuilds the 'glyf' and 'loca' tables of a TrueType font for a subset of its glyphs, and reads
 * glyph outlines. The new loca keeps the format of the font, because its 'head' table is kept.
 */
final class GlyfCompiler extends GlyphReader
{
    /** Deeper nesting of composite glyphs is taken as a loop. */
    private static final int MAX_COMPOSITE_DEPTH = 16;

    /**
     * The loca format is passed to the reader, and both rebuild methods give it to GlyphBuilder,
     * so the rebuilt loca keeps the font's offset size.
     */
    GlyfCompiler(BigEndianReader reader, TableRecord loca, TableRecord glyf, int locaFormat) throws Exception
    {
        super(reader, loca, glyf, locaFormat);
    }

    /**
     * Writes the glyphs of the subset in their new order: new glyph n is the old glyph that
     * oldToNew maps to n, with the component references of a composite glyph renumbered. The
     * metrics follow the glyphs into a new 'hmtx' with a full entry per glyph.
     *
     * @return the number of glyphs written
     */
    public int computeCount(HmtxTable hmtx, IntKeyMap<Integer> oldToNew) throws Exception
    {
        // newToOld inverts the map: for example, oldToNew {0→0, 5→1, 9→2} gives newToOld [0, 5,
        // 9].
        int count = oldToNew.getCount();
        int[] newToOld = new int[count];
        // A new number that no key maps to keeps -1 and is written below as an empty glyph with
        // zero metrics.
        java.util.Arrays.fill(newToOld, -1);
        for (int i = 0; i < count; i++)
        {
            int newIndex = oldToNew.getValueAt(i);
            // The new numbering must be dense, so every value has to fall in 0..count-1.
            if (newIndex < 0 || newIndex >= count)
            {
                throw new IllegalStateException("Unexpected glyph index in the subset.");
            }
            newToOld[newIndex] = oldToNew.getKeyAt(i);
        }

        int[] advances = new int[count];
        short[] sideBearings = new short[count];
        GlyphBuilder writer = new GlyphBuilder(getLocaFormat());
        for (int newIndex = 0; newIndex < count; newIndex++)
        {
            int oldIndex = newToOld[newIndex];
            // The copy is patched in place below, so the bytes that getGlyph returned are left
            // unchanged.
            byte[] glyph = oldIndex < 0 ? new byte[0] : getGlyph(oldIndex).clone();
            if (isComposite(glyph))
            {
                for (Component component : readComponents(glyph))
                {
                    // A reference to a glyph outside the subset would have no new number to point
                    // at, so the whole rebuild stops.
                    if (!oldToNew.containsKey(component.glyphIndex))
                    {
                        throw new IllegalStateException("A component of a composite glyph is not in the subset.");
                    }
                    int mapped = oldToNew.get(component.glyphIndex);
                    // The new glyph number overwrites the old one as 16 bits, high byte first: for
                    // example, 300 becomes 0x01, 0x2C.
                    glyph[component.indexOffset] = (byte) (mapped >> 8);
                    glyph[component.indexOffset + 1] = (byte) mapped;
                }
            }
            writer.add(glyph);
            // Slots with no old glyph keep the array defaults, an advance of 0 and a side bearing
            // of 0.
            if (oldIndex >= 0)
            {
                advances[newIndex] = hmtx.getAdvance(oldIndex);
                sideBearings[newIndex] = hmtx.getLeftSideBearing(oldIndex);
            }
        }
        // finish must run before the buffers are read; the bytes are copied out with toByteArray
        // before close releases the builder's buffers.
        writer.finish();
        this.glyf = writer.getGlyf().toByteArray();
        this.loca = writer.getLoca().toByteArray();
        writer.close();
        // Every glyph gets a full advance and side-bearing pair, in new glyph order.
        this.hmtx = new HmtxTable(advances, sideBearings);
        return count;
    }

    /**
     * Keeps every glyph index but empties the glyphs that are not used. The glyph 0 (.notdef) and
     * the components of used composite glyphs are kept too.
     */
    public void remap(IntKeyMap<Integer> usedGlyphs) throws Exception
    {
        // The glyphs to keep are found with a worklist, seeded with glyph 0 and every used glyph,
        // that then follows composite references.
        int count = getCount();
        boolean[] keep = new boolean[count];
        ArrayList<Integer> pending = new ArrayList<Integer>();
        if (count > 0)
        {
            pending.add(0);
        }
        for (int i = 0; i < usedGlyphs.getCount(); i++)
        {
            pending.add(usedGlyphs.getKeyAt(i));
        }
        while (!pending.isEmpty())
        {
            // Taking from the end makes the walk depth-first. The order does not matter, because
            // keep marks each glyph once, and that also ends composite loops.
            int index = pending.remove(pending.size() - 1);
            // Indices out of range, whether from usedGlyphs or from a component, are skipped
            // without error.
            if (index < 0 || index >= count || keep[index])
            {
                continue;
            }
            keep[index] = true;
            byte[] glyph = getGlyph(index);
            if (isComposite(glyph))
            {
                for (Component component : readComponents(glyph))
                {
                    pending.add(component.glyphIndex);
                }
            }
        }

        GlyphBuilder writer = new GlyphBuilder(getLocaFormat());
        for (int i = 0; i < count; i++)
        {
            // An unused glyph becomes zero-length, so its loca offset equals the next one, and the
            // glyph count and numbering stay as they were.
            writer.add(keep[i] ? getGlyph(i) : new byte[0]);
        }
        writer.finish();
        this.glyf = writer.getGlyf().toByteArray();
        this.loca = writer.getLoca().toByteArray();
        writer.close();
    }

    /**
     * The outlines of the used glyphs, keyed by the values of usedGlyphs (the glyph numbers of
     * the subset), read from the glyphs their keys name. Glyphs at or beyond totalGlyphs are left
     * out.
     */
    public IdMap2<GlyphData> computeGlyphs(IntKeyMap<Integer> usedGlyphs, int totalGlyphs, int unitsPerEm)
            throws Exception
    {
        IdMap2<GlyphData> result = new IdMap2<GlyphData>(usedGlyphs.getCount());
        // Only indices below both totalGlyphs and the font's own glyph count are read, so the
        // result can hold fewer entries than usedGlyphs.
        int limit = Math.min(totalGlyphs, getCount());
        for (int i = 0; i < usedGlyphs.getCount(); i++)
        {
            int glyphIndex = usedGlyphs.getKeyAt(i);
            if (glyphIndex < 0 || glyphIndex >= limit)
            {
                continue;
            }
            Outline outline = readOutline(glyphIndex, 0);
            // The entry is stored under the subset number, but GlyphData keeps the font's own
            // glyph index.
            result.set(usedGlyphs.getValueAt(i), outline.toGlyphData(glyphIndex, unitsPerEm));
        }
        return result;
    }

    public byte[] getGlyf()
    {
        return glyf;
    }

    public byte[] getLoca()
    {
        return loca;
    }

    /**
     * The metrics written by computeCount.
     */
    public HmtxTable getHmtx()
    {
        return hmtx;
    }

    /**
     * Builds the points of one glyph; for a composite it reads each component recursively, and
     * depth counts the levels of nesting.
     */
    private Outline readOutline(int glyphIndex, int depth) throws Exception
    {
        Outline outline = new Outline();
        byte[] glyph = getGlyph(glyphIndex);
        // Under 10 bytes there is not even the TrueType glyph header (contour count and bounding
        // box), so the glyph has no points.
        if (glyph.length < 10)
        {
            return outline;
        }
        if (!isComposite(glyph))
        {
            SimpleGlyph simple = SimpleGlyph.read(new BigEndianReader(new ByteBuffer2(glyph)));
            if (simple.isEmpty())
            {
                return outline;
            }
            for (GlyphPoint point : simple.points)
            {
                outline.add(point.getX(), point.getY(), point.isOnCurve(), point.isEndOfContour());
            }
            return outline;
        }
        // depth starts at 0 and rises by one per nested component, so the 16th level throws; this
        // stops a composite that refers back to itself.
        if (depth >= MAX_COMPOSITE_DEPTH)
        {
            throw new IllegalStateException("Composite glyphs are nested too deeply.");
        }
        for (Component component : readComponents(glyph))
        {
            Outline child = readOutline(component.glyphIndex, depth + 1);
            // start marks where this component's points begin, so the offset below moves only them
            // and not the points placed earlier.
            int start = outline.count;
            for (int i = 0; i < child.count; i++)
            {
                float x = child.xs[i];
                float y = child.ys[i];
                // The 2x2 transform is applied before the offset. For example, with a = d = 0.5
                // and b = c = 0, the point (100, 40) becomes (50, 20).
                outline.add((float) (component.a * x + component.c * y), (float) (component.b * x + component.d * y),
                        child.onCurve[i], child.ends[i]);
            }
            float dx;
            float dy;
            // Flag 0x0002 (ARGS_ARE_XY_VALUES) makes the arguments an x and y offset in font
            // units; without it they are point numbers to match.
            if ((component.flags & 0x0002) != 0)
            {
                dx = component.arg1;
                dy = component.arg2;
            }
            else
            {
                // The component is moved so that its point arg2 lands on the point arg1 placed so
                // far.
                int parentPoint = component.arg1;
                int childPoint = start + component.arg2;
                // The parent point must be one placed before this component, and the child point,
                // which counts from start, must lie within it.
                if (parentPoint >= start || childPoint >= outline.count)
                {
                    throw new IllegalStateException("Invalid point numbers in a composite glyph.");
                }
                // For example, if parent point 3 is at (200, 0) and the child point is at (20,
                // 10), the component moves by (180, -10).
                dx = outline.xs[parentPoint] - outline.xs[childPoint];
                dy = outline.ys[parentPoint] - outline.ys[childPoint];
            }
            for (int i = start; i < outline.count; i++)
            {
                outline.xs[i] += dx;
                outline.ys[i] += dy;
            }
        }
        return outline;
    }

    /**
     * The components of a composite glyph, with the place of each glyph index in the data.
     */
    static ArrayList<Component> readComponents(byte[] glyph)
    {
        ArrayList<Component> components = new ArrayList<Component>();
        // Component records follow the 10-byte glyph header: flags and glyph index, then the two
        // arguments, then an optional scale or matrix.
        int pos = 10;
        int flags;
        do
        {
            // Only the flags and the glyph index are checked here to fit in the data.
            if (pos + 4 > glyph.length)
            {
                throw new IllegalStateException("Invalid composite glyph.");
            }
            Component component = new Component();
            flags = ImageUtils.readUInt16BE(glyph, pos);
            component.flags = flags;
            // The byte position of the glyph index is kept so that computeCount can rewrite it in
            // place.
            component.indexOffset = pos + 2;
            component.glyphIndex = ImageUtils.readUInt16BE(glyph, pos + 2);
            pos += 4;
            boolean xyValues = (flags & 0x0002) != 0;
            // Flag 0x0001 selects 16-bit arguments, otherwise 8-bit. They are signed when they are
            // x and y offsets and unsigned when they are point numbers.
            if ((flags & 0x0001) != 0)
            {
                component.arg1 = xyValues ? ImageUtils.readInt16BE(glyph, pos) : ImageUtils.readUInt16BE(glyph, pos);
                component.arg2 = xyValues ? ImageUtils.readInt16BE(glyph, pos + 2) : ImageUtils.readUInt16BE(glyph, pos + 2);
                pos += 4;
            }
            else
            {
                component.arg1 = xyValues ? glyph[pos] : glyph[pos] & 0xFF;
                component.arg2 = xyValues ? glyph[pos + 1] : glyph[pos + 1] & 0xFF;
                pos += 2;
            }
            // 0x0008 is one scale for both axes, 0x0040 separate x and y scales, and 0x0080 a full
            // 2x2 matrix. Without any of them, a and d stay 1 and b and c stay 0, which is the
            // identity.
            if ((flags & 0x0008) != 0)
            {
                component.a = component.d = readF2Dot14(glyph, pos);
                pos += 2;
            }
            else if ((flags & 0x0040) != 0)
            {
                component.a = readF2Dot14(glyph, pos);
                component.d = readF2Dot14(glyph, pos + 2);
                pos += 4;
            }
            else if ((flags & 0x0080) != 0)
            {
                component.a = readF2Dot14(glyph, pos);
                component.b = readF2Dot14(glyph, pos + 2);
                component.c = readF2Dot14(glyph, pos + 4);
                component.d = readF2Dot14(glyph, pos + 6);
                pos += 8;
            }
            components.add(component);
        }
        while ((flags & 0x0020) != 0);
        return components;
    }

    private static double readF2Dot14(byte[] data, int pos)
    {
        // F2Dot14 is a signed 16-bit value over 2^14: 16384 gives 1.0, -16384 gives -1.0, and 8192
        // gives 0.5.
        return ImageUtils.readInt16BE(data, pos) / 16384.0;
    }

    /**
     * One component of a composite glyph: its flags, the glyph it places, the two arguments and
     * the 2x2 transform (x' = a x + c y, y' = b x + d y).
     */
    static final class Component
    {
        int flags;
        int glyphIndex;
        /**
         * The byte position in the glyph data of this component's 16-bit glyph index.
         */
        int indexOffset;
        int arg1;
        int arg2;
        /**
         * a and d default to 1 so that a component without a transform is placed unscaled.
         */
        double a = 1.0;
        double b;
        double c;
        double d = 1.0;
    }

    /**
     * The points of an outline being put together.
     */
    private static final class Outline
    {
        void add(float x, float y, boolean on, boolean end)
        {
            // The four parallel arrays grow together, doubling and starting at 16, so they always
            // keep the same length.
            if (count == xs.length)
            {
                int capacity = Math.max(16, count * 2);
                xs = java.util.Arrays.copyOf(xs, capacity);
                ys = java.util.Arrays.copyOf(ys, capacity);
                onCurve = java.util.Arrays.copyOf(onCurve, capacity);
                ends = java.util.Arrays.copyOf(ends, capacity);
            }
            xs[count] = x;
            ys[count] = y;
            onCurve[count] = on;
            ends[count] = end;
            count++;
        }

        GlyphData toGlyphData(int glyphIndex, int unitsPerEm)
        {
            IntList2 contourEnds = new IntList2();
            for (int i = 0; i < count; i++)
            {
                // The last point always closes a contour, even when it is not flagged as an end;
                // with no points, no contour is recorded.
                if (ends[i] || i == count - 1)
                {
                    contourEnds.add(i);
                }
            }
            // The arrays are trimmed to count, which drops the spare capacity left by add.
            return new GlyphData(glyphIndex, unitsPerEm, java.util.Arrays.copyOf(xs, count),
                    java.util.Arrays.copyOf(ys, count), java.util.Arrays.copyOf(onCurve, count),
                    contourEnds.toArray());
        }

        float[] xs = new float[0];
        float[] ys = new float[0];
        boolean[] onCurve = new boolean[0];
        boolean[] ends = new boolean[0];
        int count;
    }

    /**
     * These fields stay null until computeCount or remap fills them; hmtx is set only by
     * computeCount.
     */
    private byte[] glyf;
    private byte[] loca;
    private HmtxTable hmtx;
}
