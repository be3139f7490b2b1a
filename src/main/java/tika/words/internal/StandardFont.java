package tika.words.internal;

import java.util.HashMap;

/**
 * PDF standard font.
 */
public final class StandardFont extends SubsetFont
{

    /**
     * Initializes a new instance of the StandardFont class.
     * @param context Resource context.
     * @param italic True for italic font.
     * @param bold True for bold font.
     * @param writer Hex string writer.
     * @param name Font name.
     */
    public StandardFont(WriterContext context, boolean italic, boolean bold, PdfFontBase writer, String name)
    {
        // Only the exact name "Symbol" gets a HexStringWriter; every other name, including null,
        // gets a CodeTable.
        super(context, italic, bold, ("Symbol".equals(name)) ? new HexStringWriter() : new CodeTable(), writer);
        this.fontName = name;
    }
    
    /**
     * @inheritDoc
     */
    @Override
    protected final void writeContent(PdfWriter writer) throws Exception
    {
        // Base font.
        writer.write("<<");
        writer.writeEntry("/Type", "/Font");
        writer.writeEntry("/Subtype", "/Type1");
        // The standard name follows "/", so "Helvetica-Bold" becomes /Helvetica-Bold. No font file
        // is embedded, since the standard Type1 fonts are supplied by PDF viewers.
        writer.writeEntry("/BaseFont", MessageFormatter.format("/{0}", this.fontName));
        this.getWriter().writeNothing(writer);
        writer.write(">>");
    }

    /**
     * Checks if the specified font is a standard font.
     * @param font Unique key of the font setting.
     * @return Returns True if the specified font is a standard font.
     */
    static boolean isStandardFont(FontInfo font)
    {
        // The match is exact and case-sensitive on the full font name, so "arial" does not match
        // "Arial".
        return standardNameMap.containsKey(font.getFullFontName());
    }

    /**
     * Gets the PDF standard font name for the specified font. The specified font is a standard font.
     * @param font Unique key of the font setting.
     * @return Returns the PDF standard font name for the specified font. The specified font is a standard font.
     */
    static String getStandardName(FontInfo font)
    {
        // Callers should check isStandardFont first. The result for other names depends on
        // CollectionUtil.lookup.
        return CollectionUtil.lookup(standardNameMap, font.getFullFontName());
    }

    /**
     * Maps font names to PDF standard font names.
     */
    private static HashMap<String, String> standardNameMap;

    /**
     * Only these 13 names are standard. Style suffixes must read " Italic", " Bold" or " Bold
     * Italic", in that order.
     */
    static
    {
        standardNameMap = new HashMap<String, String>();
        
        CollectionUtil.put(standardNameMap, "Arial", "Helvetica");
        CollectionUtil.put(standardNameMap, "Arial Italic", "Helvetica-Oblique");
        CollectionUtil.put(standardNameMap, "Arial Bold", "Helvetica-Bold");
        CollectionUtil.put(standardNameMap, "Arial Bold Italic", "Helvetica-BoldOblique");
        
        CollectionUtil.put(standardNameMap, "Courier New", "Courier");
        CollectionUtil.put(standardNameMap, "Courier New Italic", "Courier-Oblique");
        CollectionUtil.put(standardNameMap, "Courier New Bold", "Courier-Bold");
        CollectionUtil.put(standardNameMap, "Courier New Bold Italic", "Courier-BoldOblique");
        
        CollectionUtil.put(standardNameMap, "Times New Roman", "Times-Roman");
        CollectionUtil.put(standardNameMap, "Times New Roman Italic", "Times-Italic");
        CollectionUtil.put(standardNameMap, "Times New Roman Bold", "Times-Bold");
        CollectionUtil.put(standardNameMap, "Times New Roman Bold Italic", "Times-BoldItalic");
        
        // Symbol maps to itself. It is also the one name that switches StandardFont to hex string
        // writing.
        CollectionUtil.put(standardNameMap, "Symbol", "Symbol");
    }
    
    private String fontName;
}
