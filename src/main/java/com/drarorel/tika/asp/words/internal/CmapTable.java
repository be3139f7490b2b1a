/*
 * Reads a font's cmap table into a list of code point to glyph mappings and can write a rebuilt
 * table from that list. parse scans the encoding records and ranks each one. It reads only the
 * best-ranked subtable, then sorts the list. map turns the list into a character map with advance
 * widths from hmtx. remap replaces the list for a subset font. The symbol flag set by parse
 * decides which Windows encoding toByteArray writes.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The 'cmap' table of a TrueType or OpenType font: the code points of the font's best character
 * map (a Unicode map, else the symbol map, else the Macintosh Roman one) with the glyph each one
 * shows. For a subset font the mapping is replaced (remap) and written back as a new table.
 */
final class CmapTable
{
    private CmapTable()
    {
    }

    /**
     * Reads the table from the reader's position, the start of the table. Subtable formats 0, 4, 6
     * and 12 are read; a font whose maps all have other formats gives an empty map.
     */
    static CmapTable parse(BigEndianReader reader) throws Exception
    {
        InputSource stream = reader.getBaseStream();
        // Subtable offsets in the encoding records are relative to the start of the table, so that
        // position is remembered.
        long tableStart = stream.position();
        reader.readShort(); // version
        // Values are read as signed shorts and ints, so they are masked to unsigned; for example,
        // a count of 0xFFFF becomes 65535 rather than -1.
        int count = reader.readShort() & 0xFFFF;

        int bestRank = Integer.MAX_VALUE;
        long bestOffset = -1;
        boolean bestSymbol = false;
        for (int i = 0; i < count; i++)
        {
            int platform = reader.readShort() & 0xFFFF;
            int encoding = reader.readShort() & 0xFFFF;
            long offset = reader.readInt() & 0xFFFFFFFFL;
            int rank = rankOf(platform, encoding);
            // The comparison is strict, so when two records share a rank the first one listed
            // wins. A record ranked Integer.MAX_VALUE can never be chosen.
            if (rank < bestRank)
            {
                bestRank = rank;
                bestOffset = offset;
                bestSymbol = platform == 3 && encoding == 0;
            }
        }

        CmapTable table = new CmapTable();
        table.symbol = bestSymbol;
        // bestOffset stays -1 when no record had a usable rank, which leaves the mapping list
        // empty.
        if (bestOffset >= 0)
        {
            stream.setPosition(tableStart + bestOffset);
            table.readSubtable(reader);
        }
        // buildFormat4 and buildFormat12 merge only neighbouring list entries, so they rely on the
        // list staying in this sorted order.
        table.sort();
        return table;
    }

    /**
     * The preference of a character map: Unicode full repertoire first, then Unicode BMP, then the
     * symbol map, then Macintosh Roman; other maps are not used.
     */
    private static int rankOf(int platform, int encoding)
    {
        if (platform == 3 && encoding == 10)
            return 0;
        // A platform-0 record with encoding 4 or 6 outranks the Windows BMP map; any other
        // platform-0 encoding ranks 3.
        if (platform == 0 && (encoding == 4 || encoding == 6))
            return 1;
        if (platform == 3 && encoding == 1)
            return 2;
        if (platform == 0)
            return 3;
        if (platform == 3 && encoding == 0)
            return 4;
        if (platform == 1 && encoding == 0)
            return 5;
        return Integer.MAX_VALUE;
    }

    private void readSubtable(BigEndianReader reader) throws Exception
    {
        int format = reader.readShort() & 0xFFFF;
        switch (format)
        {
            case 0:
            {
                reader.readShort(); // length
                reader.readShort(); // language
                // Format 0 holds one glyph byte for each of codes 0-255. Glyph 0 entries are kept
                // here and dropped later by map.
                for (int code = 0; code < 256; code++)
                    add(code, reader.readByte() & 0xFF);
                break;
            }
            case 4:
                readFormat4(reader);
                break;
            case 6:
            {
                reader.readShort(); // length
                reader.readShort(); // language
                int first = reader.readShort() & 0xFFFF;
                int entries = reader.readShort() & 0xFFFF;
                for (int i = 0; i < entries; i++)
                    add(first + i, reader.readShort() & 0xFFFF);
                break;
            }
            case 12:
            {
                reader.readShort(); // reserved
                reader.readInt(); // length
                reader.readInt(); // language
                long groups = reader.readInt() & 0xFFFFFFFFL;
                for (long g = 0; g < groups; g++)
                {
                    int start = reader.readInt();
                    int end = reader.readInt();
                    int glyph = reader.readInt();
                    // start and end are read as signed ints. The code >= 0 test stops the loop if
                    // code++ wraps past Integer.MAX_VALUE, and a negative start yields no
                    // mappings.
                    for (int code = start; code <= end && code >= 0; code++)
                        add(code, glyph + (code - start));
                }
                break;
            }
            default:
                break;
        }
    }

    private void readFormat4(BigEndianReader reader) throws Exception
    {
        InputSource stream = reader.getBaseStream();
        reader.readShort(); // length
        reader.readShort(); // language
        // The field stores segCountX2, twice the segment count.
        int segCount = (reader.readShort() & 0xFFFF) / 2;
        reader.readShort(); // searchRange
        reader.readShort(); // entrySelector
        reader.readShort(); // rangeShift
        int[] ends = readUShorts(reader, segCount);
        reader.readShort(); // reservedPad
        int[] starts = readUShorts(reader, segCount);
        int[] deltas = readUShorts(reader, segCount);
        // idRangeOffset values count from each entry's own address, so the address of the array's
        // first entry is needed.
        long rangeOffsetsStart = stream.position();
        int[] rangeOffsets = readUShorts(reader, segCount);

        for (int s = 0; s < segCount; s++)
        {
            for (int code = starts[s]; code <= ends[s] && code != 0xFFFF; code++)
            {
                int glyph;
                if (rangeOffsets[s] == 0)
                {
                    // The delta is added modulo 65536. For example, code 0x41 with delta 0xFFE3
                    // gives (0x41 + 0xFFE3) & 0xFFFF = 0x24.
                    glyph = (code + deltas[s]) & 0xFFFF;
                }
                else
                {
                    // The offset counts from the segment's own idRangeOffset entry.
                    long address = rangeOffsetsStart + 2L * s + rangeOffsets[s] + 2L * (code - starts[s]);
                    // All four arrays were read before any seek, so jumping into the glyph array
                    // does not disturb later reads. For example, s = 2, offset 6 and code - start
                    // = 1 read the short 4 + 6 + 2 = 12 bytes past rangeOffsetsStart.
                    stream.setPosition(address);
                    glyph = reader.readShort() & 0xFFFF;
                    // A zero from the glyph array means no glyph, so the delta is added only to
                    // non-zero values.
                    if (glyph != 0)
                        glyph = (glyph + deltas[s]) & 0xFFFF;
                }
                // Codes that map to glyph 0 are not recorded.
                if (glyph != 0)
                    add(code, glyph);
            }
        }
    }

    private static int[] readUShorts(BigEndianReader reader, int count) throws Exception
    {
        int[] values = new int[count];
        for (int i = 0; i < count; i++)
            values[i] = reader.readShort() & 0xFFFF;
        return values;
    }

    private void add(int codePoint, int glyphIndex)
    {
        mappings.add(new GlyphMapping(codePoint, glyphIndex));
    }

    private void sort()
    {
        Collections.sort(mappings);
    }

    /**
     * The character map of the font: each code point with its glyph and the glyph's advance width
     * (from 'hmtx'); glyphs past numGlyphs are left out. Glyph 0 is the '.notdef' entry.
     */
    final EmbeddingFlags map(HmtxTable hmtx, VmtxTable vmtx, int numGlyphs)
    {
        // The map is built around an entry at code 0 for glyph 0 with that glyph's advance.
        EmbeddingFlags charMap = new EmbeddingFlags(new GlyphEntry(0, 0, advanceOf(hmtx, 0)));
        for (GlyphMapping mapping : mappings)
        {
            int glyph = mapping.getGlyphIndex();
            // Skips glyph 0 and any index the font does not have, so a corrupt subtable cannot
            // point past numGlyphs.
            if (glyph <= 0 || glyph >= numGlyphs)
                continue;
            charMap.put(mapping.getCodePoint(), new GlyphEntry(mapping.getCodePoint(), glyph, advanceOf(hmtx, glyph)));
        }
        return charMap;
    }

    private static int advanceOf(HmtxTable hmtx, int glyph)
    {
        // A glyph beyond the last hmtx entry takes the last entry's advance, as TrueType does for
        // trailing glyphs. A missing or empty table gives width 0.
        return hmtx == null || hmtx.getCount() == 0 ? 0 : hmtx.getAdvance(Math.min(glyph, hmtx.getCount() - 1));
    }

    /**
     * Replaces the mapping with that of a subset font: each code point of usedGlyphs maps to the
     * glyph index it has in the subset (code points without one are left out).
     */
    final void remap(IntKeyMap<Integer> usedGlyphs)
    {
        // A fresh list is built rather than clearing the old one, so the old entries are dropped
        // entirely.
        mappings = new ArrayList<GlyphMapping>();
        Collections.addAll(mappings, GlyphMappings.toMappings(usedGlyphs));
        sort();
    }

    /**
     * The table with one map, for Windows: the symbol map when the font had one, else the Unicode
     * BMP map (format 4) and, when there are code points past the BMP, the full Unicode map
     * (format 12) as well.
     */
    final byte[] toByteArray() throws Exception
    {
        ArrayList<GlyphMapping> bmp = new ArrayList<GlyphMapping>();
        boolean beyondBmp = false;
        for (GlyphMapping mapping : mappings)
        {
            if (mapping.getCodePoint() <= 0xFFFF)
            {
                // Code 0xFFFF is left out because the closing sentinel segment of format 4 uses
                // it.
                if (mapping.getCodePoint() != 0xFFFF)
                    bmp.add(mapping);
            }
            else
            {
                beyondBmp = true;
            }
        }
        byte[] format4 = buildFormat4(bmp);
        // A format 12 subtable is written only for a non-symbol font with codes above the BMP. It
        // then covers every mapping, BMP codes included.
        byte[] format12 = beyondBmp && !symbol ? buildFormat12(mappings) : null;

        int subtables = format12 == null ? 1 : 2;
        ByteBuffer2 buffer = new ByteBuffer2();
        BigEndianWriter writer = new BigEndianWriter(buffer);
        writer.writeShort(0);
        writer.writeShort(subtables);
        // The first subtable starts after the 4-byte header and 8 bytes per encoding record; for
        // example, two subtables give offset 20.
        int offset = 4 + 8 * subtables;
        writer.writeShort(3);
        // The encoding ID is 0 for the symbol map and 1 for Unicode BMP.
        writer.writeShort(symbol ? 0 : 1);
        writer.writeInt(offset);
        if (format12 != null)
        {
            writer.writeShort(3);
            writer.writeShort(10);
            // The format 12 data follows the format 4 bytes directly, so its offset is the format
            // 4 offset plus that length.
            writer.writeInt(offset + format4.length);
        }
        writer.writeBytes(format4);
        if (format12 != null)
            writer.writeBytes(format12);
        return buffer.toByteArray();
    }

    /**
     * A format 4 map: one segment per run of consecutive code points with consecutive glyphs
     * (glyph = code + idDelta), closed by the 0xFFFF segment.
     */
    private static byte[] buildFormat4(ArrayList<GlyphMapping> bmp) throws Exception
    {
        ArrayList<int[]> segments = new ArrayList<int[]>();
        for (GlyphMapping mapping : bmp)
        {
            int code = mapping.getCodePoint();
            int glyph = mapping.getGlyphIndex();
            int[] last = segments.isEmpty() ? null : segments.get(segments.size() - 1);
            // A run grows only when the code follows the run's end and the glyph continues it. For
            // example, A→36 and B→37 become one segment {0x41, 0x42, 36}, but B→40 starts a new
            // one.
            if (last != null && last[1] == code - 1 && last[2] + (code - last[0]) == glyph)
                last[1] = code;
            else
                segments.add(new int[] {code, code, glyph});
        }
        // The closing segment is always present, so segCount is at least 1.
        segments.add(new int[] {0xFFFF, 0xFFFF, 0});

        int segCount = segments.size();
        int searchRange = 2;
        int entrySelector = 0;
        // searchRange ends as twice the largest power of two not above segCount, and entrySelector
        // as that power's log2. For example, segCount 5 gives 8 and 2, and rangeShift 10 - 8 = 2.
        while (searchRange * 2 <= 2 * segCount)
        {
            searchRange *= 2;
            entrySelector++;
        }
        // 14 bytes of header and the 2-byte reservedPad, plus four 2-byte arrays per segment.
        int length = 16 + 8 * segCount;

        ByteBuffer2 buffer = new ByteBuffer2();
        BigEndianWriter writer = new BigEndianWriter(buffer);
        writer.writeShort(4);
        writer.writeShort(length);
        writer.writeShort(0); // language
        writer.writeShort(segCount * 2);
        writer.writeShort(searchRange);
        writer.writeShort(entrySelector);
        writer.writeShort(segCount * 2 - searchRange);
        for (int[] segment : segments)
            writer.writeShort(segment[1]);
        writer.writeShort(0); // reservedPad
        for (int[] segment : segments)
            writer.writeShort(segment[0]);
        for (int[] segment : segments)
            writer.writeShort(segment[0] == 0xFFFF ? 1 : (segment[2] - segment[0]) & 0xFFFF);
        for (int i = 0; i < segCount; i++)
            writer.writeShort(0); // idRangeOffset
        return buffer.toByteArray();
    }

    /** A format 12 map: one group per run of consecutive code points with consecutive glyphs. */
    private static byte[] buildFormat12(ArrayList<GlyphMapping> all) throws Exception
    {
        ArrayList<int[]> groups = new ArrayList<int[]>();
        for (GlyphMapping mapping : all)
        {
            int code = mapping.getCodePoint();
            int glyph = mapping.getGlyphIndex();
            int[] last = groups.isEmpty() ? null : groups.get(groups.size() - 1);
            if (last != null && last[1] == code - 1 && last[2] + (code - last[0]) == glyph)
                last[1] = code;
            else
                groups.add(new int[] {code, code, glyph});
        }

        ByteBuffer2 buffer = new ByteBuffer2();
        BigEndianWriter writer = new BigEndianWriter(buffer);
        writer.writeShort(12);
        writer.writeShort(0); // reserved
        // 16 bytes of header plus 12 bytes per group.
        writer.writeInt(16 + 12 * groups.size());
        writer.writeInt(0); // language
        writer.writeInt(groups.size());
        for (int[] group : groups)
        {
            writer.writeInt(group[0]);
            writer.writeInt(group[1]);
            writer.writeInt(group[2]);
        }
        return buffer.toByteArray();
    }

    private ArrayList<GlyphMapping> mappings = new ArrayList<GlyphMapping>();
    private boolean symbol;
}
