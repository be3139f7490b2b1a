/*
 * Converts an IntKeyMap of code points to subset glyph indices into a GlyphMapping array sorted by
 * code point, dropping entries that have no glyph. It also finds the highest glyph index such an
 * array uses.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.Arrays;

/**
 * Builds the character map entries of a subset font from the code point to subset glyph index
 * map kept by FontSubset.
 */
public final class GlyphMappings
{
    private GlyphMappings()
    {
    }

    /**
     * One mapping per entry, ordered by code point. Entries with a null glyph index are skipped, and
     * a null map gives an empty array.
     */
    public static GlyphMapping[] toMappings(IntKeyMap<Integer> usedGlyphs)
    {
        if (usedGlyphs == null)
            return new GlyphMapping[0];

        // Sized for every entry; null values leave unused slots at the tail, which the copy below
        // trims, e.g. 5 entries with one null value give 4 mappings.
        GlyphMapping[] result = new GlyphMapping[usedGlyphs.getCount()];
        int n = 0;
        for (int i = 0; i < usedGlyphs.getCount(); i++)
        {
            Integer glyph = usedGlyphs.getValueAt(i);
            if (glyph != null)
                result[n++] = new GlyphMapping(usedGlyphs.getKeyAt(i), glyph);
        }
        if (n != result.length)
            result = Arrays.copyOf(result, n);
        // IntKeyMap is already sorted by key; the sort keeps that order for any other source.
        Arrays.sort(result);
        return result;
    }

    /**
     * The largest subset glyph index among the mappings, or 0 when there are none.
     */
    public static int maxGlyphIndex(GlyphMapping[] mappings)
    {
        // Starts at 0, so an empty array gives 0 and a negative glyph index never becomes the
        // maximum.
        int max = 0;
        for (GlyphMapping m : mappings)
            max = Math.max(max, m.getGlyphIndex());
        return max;
    }
}
