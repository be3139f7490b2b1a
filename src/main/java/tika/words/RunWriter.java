package tika.words;

import tika.words.internal.FontInfo;
import tika.words.internal.StringUtil;

/**
 * Converts a run into the appropriate XAML representation.
 */
final class RunWriter
{
    /**
     * Initializes a new instance of the <see cref="RunWriter"/> class.
     * 
     * @param document The containing document.
     * @param writer The text writer used to output XAML.
     * @param stack The stack of text brushes.
     */
    RunWriter(Document document, XmlWriter3 writer, ShadingStack stack)
    {
        this.document = document;
        this.xmlWriter = writer;
        this.shadingState = stack;
    }

    /**
     * Writes the text representing special character.
     * @param font The current font.
     * @param text The content run.
     */
    final void writeSymbol(Font font, String text)
    {
        // Symbols always use charset 3, and like any run they are skipped when hidden or empty.
        this.writeRun(font, text, 3);
    }

    /**
     * Writes a text run.
     * @param font The font of the run.
     * @param text The Unicode text of the run.
     * @param symbolCharset The char set.
     */
    final void writeRun(Font font, String text, int symbolCharset)
    {
        // Empty text or a hidden font writes nothing, not even an empty Run element.
        if (!isWritable(font, text))
            return;

        this.xmlWriter.startElement("Run");
        NodeUtils.writeSizedFontProps(this.xmlWriter, font, symbolCharset, this.shadingState, false);

        // The text is passed through the glyph mapping of the font matching the run's name and
        // style bits before it is written.
        FontInfo fontInfo = document.getDocumentProperties().getFontInfo(font.getFontName(3), font.getStyleBits());
        String unicodeText = fontInfo.toGlyphString(text);
        this.xmlWriter.writeText(unicodeText);

        this.xmlWriter.endElement();
    }
    
    /**
     * Returns true when the run has text to export and it's visible.
     * 
     * @param font Font of the run to check.
     * @param text Text of the run to check.
     * @return True if has text to export.
     */
    private static boolean isWritable(Font font, String text)
    {
        // A run with text is still dropped when its font is hidden.
        return StringUtil.hasText(text) && !font.getHidden();
    }
    
    // Private members.
    /// <summary>
    /// The document being saved.
    /// </summary>
    private Document document;
    /// <summary>
    /// The text writer used to output XAML
    /// </summary>
    private XmlWriter3 xmlWriter;
    /// <summary>
    /// The stack of all active text brushes.
    /// </summary>
    private ShadingStack shadingState;
}
