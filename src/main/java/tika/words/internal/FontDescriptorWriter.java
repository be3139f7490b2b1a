/*
 * Writes a font descriptor dictionary for a subset font. writeBody wraps the entries in << >>.
 * writeEntries takes the name and metrics from the font, then lets the extras object append its
 * own entries to the same dictionary.
 */
package tika.words.internal;

/**
 * Writes a PDF font descriptor.
 */
class FontDescriptorWriter extends PdfObject {
    /**
     * Initializes a new instance of the <b>FontDescriptorWriter</b> class.
     */
    FontDescriptorWriter(WriterContext context, SubsetFont font, PdfFontBase extras) {
        super(context);
        this.font = font;
        this.extras = extras;
    }

    private SubsetFont font;
    private PdfFontBase extras;

    /**
     * Writes the body of the object.
     */
    @Override
    protected final void writeBody(PdfWriter writer) throws Exception {
        writer.write("<<");
        writeEntries(writer);
        writer.write(">>");
    }

    /**
     * Writes the dictionary entries.
     */
    protected void writeEntries(PdfWriter writer) throws Exception {
        writer.writeName("/Type", "/FontDescriptor");
        writer.writeString("/FontName", font.getBaseFont());
        // StemV is the fixed value 80 for every font and is not read from the font.
        writer.writeNumber("/StemV", 80);
        writer.writeNumber("/Descent", font.getDescent());
        writer.writeNumber("/Ascent", font.getAscent());
        writer.writeNumber("/CapHeight", font.getCapHeight());
        writer.writeNumber("/Flags", font.getFlags());
        writer.writeDecimal("/ItalicAngle", font.getItalicAngle());
        writer.writeRect("/FontBBox", font.getBBox());
        // This runs after FontBBox and before the closing >> that writeBody writes, so whatever
        // the extras write ends up inside this dictionary.
        extras.writeDictionary(writer);
    }
}
