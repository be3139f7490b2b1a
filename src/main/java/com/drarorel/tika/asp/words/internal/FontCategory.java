/*
 * Immutable set of four 32-bit OS/2 Unicode range masks, built from four ints or from 16 bytes of
 * a font signature, that answers whether a font covers a code point. supportsChar first maps the
 * code point to a range bit through rangeBitOf, which runs a binary search over the BLOCKS table
 * of start, end and bit triples. It then picks the mask that holds that bit (32 bits per mask) and
 * tests it. hasEastAsianRanges tests a fixed group of CJK bits in range2 only. equals and hashCode
 * compare all four masks, so fonts with equal coverage give equal keys.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * The Unicode ranges a font covers: the four 32-bit masks of the OpenType OS/2 ulUnicodeRange
 * fields, as stored in the first 16 bytes of a font signature. Bit n stands for the Unicode block
 * group n of the OpenType specification, for example bit 0 for Basic Latin and bit 60 for the
 * Private Use Area.
 */
public final class FontCategory
{
    /** A font that declares no range. */
    public static final FontCategory EMPTY = new FontCategory(0, 0, 0, 0);

    /** The ranges of a symbol font: only the Private Use Area (bit 60), where its glyphs are mapped. */
    public static final FontCategory SYMBOL = new FontCategory(0, 0x10000000, 0, 0);

    public FontCategory(int range1, int range2, int range3, int range4)
    {
        this.range1 = range1;
        this.range2 = range2;
        this.range3 = range3;
        this.range4 = range4;
    }

    /**
     * Reads the four little-endian masks starting at offset.
     */
    public FontCategory(byte[] signature, int offset)
    {
        // Each mask takes four bytes, so the signature needs 16 bytes from offset, and range1
        // comes first.
        this(NodeUtils.readInt(signature, offset), NodeUtils.readInt(signature, offset + 4),
            NodeUtils.readInt(signature, offset + 8), NodeUtils.readInt(signature, offset + 12));
    }

    public int getRange1()
    {
        return range1;
    }

    public int getRange2()
    {
        return range2;
    }

    public int getRange3()
    {
        return range3;
    }

    public int getRange4()
    {
        return range4;
    }

    /**
     * True when the range bit of the block that holds the code point is set. A code point outside
     * every listed block is not covered.
     */
    public boolean supportsChar(int codePoint)
    {
        // A code point in a gap between listed blocks gives -1 and counts as unsupported whatever
        // the masks hold. For example, 0x0850 falls after 0x07C0-0x07FF and before 0x0900.
        int bit = rangeBitOf(codePoint);
        if (bit < 0)
            return false;

        int mask;
        // bit >> 5 is the index of the 32-bit mask: bits 0-31 are in range1, 32-63 in range2,
        // 64-95 in range3 and 96 upward in range4. The table's highest bit is 122.
        switch (bit >> 5)
        {
            case 0:
                mask = range1;
                break;
            case 1:
                mask = range2;
                break;
            case 2:
                mask = range3;
                break;
            default:
                mask = range4;
                break;
        }
        // Worked example: 0xE000 maps to bit 60, which is mask 1 (range2) at position 28, so the
        // test is range2 & 0x10000000, exactly the bit SYMBOL sets. Position 31 makes a negative
        // int, which the != 0 test still handles.
        return (mask & (1 << (bit & 31))) != 0;
    }

    /**
     * True when a CJK range bit is set: CJK symbols and punctuation (48), Hiragana (49), Katakana
     * (50), Hangul syllables (56) or CJK unified ideographs (59).
     */
    public boolean hasEastAsianRanges()
    {
        // Bits 32 to 63 are in range2.
        int cjk = (1 << (48 - 32)) | (1 << (49 - 32)) | (1 << (50 - 32)) | (1 << (56 - 32)) | (1 << (59 - 32));
        // Example: a font with only Hangul (bit 56) has range2 & 0x01000000 set and counts as East
        // Asian. CJK bits outside this group, such as 61, are not looked at.
        return (range2 & cjk) != 0;
    }

    /**
     * The OS/2 range bit of the block holding the code point, or -1 when none lists it.
     */
    static int rangeBitOf(int codePoint)
    {
        // The table is sorted by block start, so a binary search finds the last block starting at
        // or before the code point.
        int lo = 0;
        // Each block takes three ints, so the entry count is length / 3 and entry i starts at
        // index i * 3.
        int hi = BLOCKS.length / 3 - 1;
        int found = -1;
        while (lo <= hi)
        {
            int mid = (lo + hi) >>> 1;
            // Moving lo up after a match keeps the search going to the right, so found ends as the
            // last block whose start does not exceed the code point.
            if (BLOCKS[mid * 3] <= codePoint)
            {
                found = mid;
                lo = mid + 1;
            }
            else
            {
                hi = mid - 1;
            }
        }

        // found stays -1 only for a code point below the first start, which only a negative value
        // can be. A code point past the end of the found block lies in a gap.
        if (found < 0 || codePoint > BLOCKS[found * 3 + 1])
            return -1;
        // Several blocks share one bit: for example, 0x0600 and 0x0750 both give 13, and 0x4E00
        // and 0x20000 both give 59.
        return BLOCKS[found * 3 + 2];
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (!(obj instanceof FontCategory))
            return false;

        FontCategory other = (FontCategory) obj;
        return range1 == other.range1 && range2 == other.range2 && range3 == other.range3 && range4 == other.range4;
    }

    @Override
    public int hashCode()
    {
        // Combines the masks in the order equals compares them. Int overflow wraps and still gives
        // the same hash for equal masks.
        return ((range1 * 31 + range2) * 31 + range3) * 31 + range4;
    }

    /**
     * Final fields make an instance immutable, which the shared EMPTY and SYMBOL constants depend
     * on.
     */
    private final int range1;
    private final int range2;
    private final int range3;
    private final int range4;

    // First code point, last code point and OS/2 range bit of each block, sorted by first code
    // point (OpenType specification, OS/2 table, ulUnicodeRange).
    private static final int[] BLOCKS = {
        0x0000, 0x007F, 0, 0x0080, 0x00FF, 1, 0x0100, 0x017F, 2, 0x0180, 0x024F, 3,
        0x0250, 0x02AF, 4, 0x02B0, 0x02FF, 5, 0x0300, 0x036F, 6, 0x0370, 0x03FF, 7,
        0x0400, 0x052F, 9, 0x0530, 0x058F, 10, 0x0590, 0x05FF, 11, 0x0600, 0x06FF, 13,
        0x0700, 0x074F, 71, 0x0750, 0x077F, 13, 0x0780, 0x07BF, 72, 0x07C0, 0x07FF, 14,
        0x0900, 0x097F, 15, 0x0980, 0x09FF, 16, 0x0A00, 0x0A7F, 17, 0x0A80, 0x0AFF, 18,
        0x0B00, 0x0B7F, 19, 0x0B80, 0x0BFF, 20, 0x0C00, 0x0C7F, 21, 0x0C80, 0x0CFF, 22,
        0x0D00, 0x0D7F, 23, 0x0D80, 0x0DFF, 73, 0x0E00, 0x0E7F, 24, 0x0E80, 0x0EFF, 25,
        0x0F00, 0x0FFF, 70, 0x1000, 0x109F, 74, 0x10A0, 0x10FF, 26, 0x1100, 0x11FF, 28,
        0x1200, 0x139F, 75, 0x13A0, 0x13FF, 76, 0x1400, 0x167F, 77, 0x1680, 0x169F, 78,
        0x16A0, 0x16FF, 79, 0x1700, 0x177F, 84, 0x1780, 0x17FF, 80, 0x1800, 0x18AF, 81,
        0x1900, 0x194F, 93, 0x1950, 0x197F, 94, 0x1980, 0x19DF, 95, 0x19E0, 0x19FF, 80,
        0x1A00, 0x1A1F, 96, 0x1B00, 0x1B7F, 27, 0x1B80, 0x1BBF, 112, 0x1C00, 0x1C4F, 113,
        0x1C50, 0x1C7F, 114, 0x1D00, 0x1DBF, 4, 0x1DC0, 0x1DFF, 6, 0x1E00, 0x1EFF, 29,
        0x1F00, 0x1FFF, 30, 0x2000, 0x206F, 31, 0x2070, 0x209F, 32, 0x20A0, 0x20CF, 33,
        0x20D0, 0x20FF, 34, 0x2100, 0x214F, 35, 0x2150, 0x218F, 36, 0x2190, 0x21FF, 37,
        0x2200, 0x22FF, 38, 0x2300, 0x23FF, 39, 0x2400, 0x243F, 40, 0x2440, 0x245F, 41,
        0x2460, 0x24FF, 42, 0x2500, 0x257F, 43, 0x2580, 0x259F, 44, 0x25A0, 0x25FF, 45,
        0x2600, 0x26FF, 46, 0x2700, 0x27BF, 47, 0x27C0, 0x27EF, 38, 0x27F0, 0x27FF, 37,
        0x2800, 0x28FF, 82, 0x2900, 0x297F, 37, 0x2980, 0x2AFF, 38, 0x2B00, 0x2BFF, 37,
        0x2C00, 0x2C5F, 97, 0x2C60, 0x2C7F, 29, 0x2C80, 0x2CFF, 8, 0x2D00, 0x2D2F, 26,
        0x2D30, 0x2D7F, 98, 0x2D80, 0x2DDF, 75, 0x2DE0, 0x2DFF, 9, 0x2E00, 0x2E7F, 31,
        0x2E80, 0x2FFF, 59, 0x3000, 0x303F, 48, 0x3040, 0x309F, 49, 0x30A0, 0x30FF, 50,
        0x3100, 0x312F, 51, 0x3130, 0x318F, 52, 0x3190, 0x319F, 59, 0x31A0, 0x31BF, 51,
        0x31C0, 0x31EF, 61, 0x31F0, 0x31FF, 50, 0x3200, 0x32FF, 54, 0x3300, 0x33FF, 55,
        0x3400, 0x4DBF, 59, 0x4DC0, 0x4DFF, 99, 0x4E00, 0x9FFF, 59, 0xA000, 0xA4CF, 83,
        0xA500, 0xA63F, 12, 0xA640, 0xA69F, 9, 0xA700, 0xA71F, 5, 0xA720, 0xA7FF, 29,
        0xA800, 0xA82F, 100, 0xA840, 0xA87F, 53, 0xA880, 0xA8DF, 115, 0xA900, 0xA92F, 116,
        0xA930, 0xA95F, 117, 0xAA00, 0xAA5F, 118, 0xAC00, 0xD7AF, 56, 0xD800, 0xDFFF, 57,
        0xE000, 0xF8FF, 60, 0xF900, 0xFAFF, 61, 0xFB00, 0xFB4F, 62, 0xFB50, 0xFDFF, 63,
        0xFE00, 0xFE0F, 91, 0xFE10, 0xFE1F, 65, 0xFE20, 0xFE2F, 64, 0xFE30, 0xFE4F, 65,
        0xFE50, 0xFE6F, 66, 0xFE70, 0xFEFF, 67, 0xFF00, 0xFFEF, 68, 0xFFF0, 0xFFFF, 69,
        0x10000, 0x100FF, 101, 0x10100, 0x1013F, 101, 0x10140, 0x1018F, 102, 0x10190, 0x101CF, 119,
        0x101D0, 0x101FF, 120, 0x10280, 0x102DF, 121, 0x10300, 0x1032F, 85, 0x10330, 0x1034F, 86,
        0x10380, 0x1039F, 103, 0x103A0, 0x103DF, 104, 0x10400, 0x1044F, 87, 0x10450, 0x1047F, 105,
        0x10480, 0x104AF, 106, 0x10800, 0x1083F, 107, 0x10900, 0x1091F, 58, 0x10920, 0x1093F, 121,
        0x10A00, 0x10A5F, 108, 0x12000, 0x1247F, 110, 0x1D000, 0x1D24F, 88, 0x1D300, 0x1D35F, 109,
        0x1D360, 0x1D37F, 111, 0x1D400, 0x1D7FF, 89, 0x1F000, 0x1F09F, 122, 0x20000, 0x2A6DF, 59,
        0x2F800, 0x2FA1F, 61, 0xE0000, 0xE007F, 92, 0xE0100, 0xE01EF, 91, 0xF0000, 0x10FFFF, 90,
    };
}
