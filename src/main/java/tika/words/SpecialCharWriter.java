/*
 * Implements FontApplier by turning special characters into HTML. Text, tabs and entity references
 * go to HtmlRunWriter, while breaks become br elements written through the session's writer and
 * style writer. Page and column breaks are dropped inside tables. Outside tables a pending-break
 * counter, raised by addPendingBreak, swallows that many later page or column breaks. Each emitted
 * br ends the current paragraph on the text writer.
 */
package tika.words;

final class SpecialCharWriter implements FontApplier
{
    private HtmlRunWriter textWriter;
    private ExportSession context;
    private TableExporter options;
    private int pendingBreaks;

    SpecialCharWriter(HtmlRunWriter textWriter, ExportSession context, TableExporter options)
    {
        this.textWriter = textWriter;
        this.context = context;
        this.options = options;
    }

    @Override
    public final void writeText(Font font, String text, int words) throws Exception
    {
        this.textWriter.writeText(font, text, words);
    }

    /**
     * Delegates to HtmlRunWriter.writeNbsp, unlike writeNbsp below, which writes a raw entity.
     */
    public final void writeNbspRun(Font font) throws Exception
    {
        this.textWriter.writeNbsp(font, 7);
    }

    /**
     * The br is opened and closed at once with no style, then the paragraph is ended.
     */
    @Override
    public final void writeBreak(Font font)
    {
        this.context.getWriter().openElement("br", 1);
        this.context.getWriter().closeNamedElement("br");
        this.textWriter.endParagraph();
    }

    /**
     * Line breaks produce the same markup as a generic break.
     */
    @Override
    public final void writeLineBreak(Font font)
    {
        this.writeBreak(font);
    }

    @Override
    public final void writePageBreak(Font font)
    {
        // Inside a table nothing is written and the pending counter is left untouched.
        if (!this.options.isInTable())
        {
            // a pending break swallows this one instead of emitting markup
            if (this.pendingBreaks > 0)
            {
                --this.pendingBreaks;
            }
            else
            {
                // The style (page-break-before: always, clear: both) is written between opening
                // and closing the br.
                this.context.getWriter().openElement("br", 1);
                PropertySet3 set = new PropertySet3();
                set.addLiteral("page-break-before", "always");
                set.addLiteral("clear", "both");
                this.context.getStyleWriter().writeStyle(set);
                this.context.getWriter().closeNamedElement("br");
                this.textWriter.endParagraph();
            }
        }
    }

    /**
     * Follows the page-break rules and shares the same pending counter, so a pending break can
     * swallow either kind.
     */
    @Override
    public final void writeColumnBreak(Font font)
    {
        if (!this.options.isInTable())
        {
            if (this.pendingBreaks > 0)
            {
                --this.pendingBreaks;
            }
            else
            {
                this.context.getWriter().openElement("br", 1);
                PropertySet3 set = new PropertySet3();
                set.addLiteral("mso-column-break-before", "always");
                set.addLiteral("clear", "both");
                this.context.getStyleWriter().writeStyle(set);
                this.context.getWriter().closeNamedElement("br");
                this.textWriter.endParagraph();
            }
        }
    }

    @Override
    public final void writeTab(Font font) throws Exception
    {
        this.textWriter.writeTab(font);
    }

    /**
     * U+00A0 written as a hex character reference.
     */
    @Override
    public final void writeNbsp(Font font) throws Exception
    {
        this.textWriter.writeRawText(font, "&#xa0;");
    }

    /**
     * U+2011 non-breaking hyphen as a character reference.
     */
    @Override
    public final void writeNonBreakingHyphen(Font font) throws Exception
    {
        this.textWriter.writeRawText(font, "&#x2011;");
    }

    /**
     * U+00AD soft hyphen as a character reference.
     */
    @Override
    public final void writeSoftHyphen(Font font) throws Exception
    {
        this.textWriter.writeRawText(font, "&#xad;");
    }

    /**
     * Right-to-left mark U+200F when isRtl, left-to-right mark U+200E otherwise.
     */
    @Override
    public final void writeDirectionMark(Font font, boolean isRtl) throws Exception
    {
        this.textWriter.writeRawText(font, isRtl ? "&#x200f;" : "&#x200e;");
    }

    /**
     * Each call suppresses one later page or column break outside a table.
     */
    final void addPendingBreak()
    {
        ++this.pendingBreaks;
    }

    final int getPendingBreaks()
    {
        return this.pendingBreaks;
    }
}
