/*
 * Writes the bfchar section of a ToUnicode CMap. The font's glyph-to-code map is passed through
 * CollectionUtil.reverse, and each resulting key is written as a hex source code paired with the
 * Unicode encoding of its value.
 */
package tika.words.internal;

final class ToUnicodeCMap extends BitOps {
    private CharMap2 font;

    public ToUnicodeCMap(CharMap2 font) {
        super(true);
        this.font = font;
    }

    @Override
    protected final void writeBody(PdfWriter writer) throws Exception {

        SparseArray map = CollectionUtil.reverse(font.getGlyphToCodeMap());
        // The count written before beginbfchar equals the number of lines the loop then writes,
        // one per map entry.
        writer.writeFormatted("{0} beginbfchar", SdtValueParser.formatCount(map.getCount()));
        for (int kv = 0; kv < map.getCount(); kv++) {
            int glyphIndex = map.keyAt(kv);
            int code = (Integer) map.valueAt(kv);
            writer.writeFormattedLine("<{0}><{1}>", SdtValueParser.formatCode(glyphIndex), encodeUnicode(code));
        }
        writer.writeLine("endbfchar");
    }
}
