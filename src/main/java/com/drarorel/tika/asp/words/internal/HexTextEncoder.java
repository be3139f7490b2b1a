/*
 * Encodes each glyph as one byte in hex, looking it up by codepoint rather than glyph id. writeEnd
 * opens the hex string with "<" and writeEmpty closes it with ">".
 */
package com.drarorel.tika.asp.words.internal;

public final class HexTextEncoder extends ContentWriter {
    @Override
    public final void writeBegin(PdfOutput out) {

    }

    @Override
    public final void writeEnd(PdfOutput out) throws Exception {
        out.write("<");
    }

    @Override
    public final void writeEmpty(PdfOutput out) throws Exception {
        out.write(">");
    }

    @Override
    public final void writeRange(int glyphId, int codepoint, PdfOutput out)
            throws Exception {
        out.write(new String(StringUtil2.toHexChars(encodeChar(codepoint))));
    }

    private static byte encodeChar(int codepoint) {
        // Example: 0xF041 and 0x41 both map to 0x41. Codepoint 0, which writeClusters passes for
        // ligatures, has no entry and becomes "?".
        int charCode = charMap.get(codepoint);
        if (IntMap.isMissing(charCode))
            return (byte) '?';
        return (byte) charCode;
    }

    private static IntMap charMap = new IntMap();

    static {
        // Printable ASCII and Latin-1 characters, also at their 0xF000-offset
        // codepoints.
        for (int i = 0x20; i <= 0x7E; i++) {
            charMap.put(i, i);
            charMap.put(0xf000 + i, i);
        }
        for (int i = 0xA1; i <= 0xFE; i++) {
            // 0xF0 itself is left out of the table, and so is 0xF0F0.
            if (i != 0xF0) {
                charMap.put(i, i);
                charMap.put(0xf000 + i, i);
            }
        }
    }
}
