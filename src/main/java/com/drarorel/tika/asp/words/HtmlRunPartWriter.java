/*
 * Receives the special characters of a text run and turns each into HTML. Text, tabs and space
 * runs go to the run writer, marks such as hyphens become numeric character references, and breaks
 * become br elements built through the package's tree builder. Page and column breaks are
 * suppressed inside a table and while pendingSkips is positive, and each skip uses up one break.
 * Paragraph, line, page and column breaks that do write a br also end the current paragraph on the
 * run writer.
 */
package com.drarorel.tika.asp.words;

final class HtmlRunPartWriter implements FontWriter
{
    private HtmlRunWriter textWriter;
    private PackageWriter contentBuilder;
    private HtmlTableWriter formatOptions;
    private int pendingSkips;

    HtmlRunPartWriter(HtmlRunWriter textWriter, PackageWriter contentBuilder, HtmlTableWriter formatOptions)
    {
        this.textWriter = textWriter;
        this.contentBuilder = contentBuilder;
        this.formatOptions = formatOptions;
    }

    @Override
    public final void writeText(Font font, String text, int start) throws Exception
    {
        textWriter.writeText(font, text, start);
    }

    /**
     * Writes the paragraph mark of a paragraph as a non-breaking space in the mark's font, so the
     * paragraph keeps its line.
     */
    public final void writeControlCharacter(Font font) throws Exception
    {
        textWriter.writeNonBreakingSpaces(font, 7);
    }

    @Override
    public final void writeParagraphBreak(Font font)
    {
        contentBuilder.getTreeBuilder().openElement("br", 1);
        contentBuilder.getTreeBuilder().endElement("br");
        textWriter.endParagraph();
    }

    @Override
    public final void writeLineBreak(Font font)
    {
        // A line break gives the same br and also ends the paragraph, so it cannot be told apart
        // from a paragraph break in the output.
        writeParagraphBreak(font);
    }

    @Override
    public final void writePageBreak(Font font)
    {
        // Checked before pendingSkips, so a break inside a table never uses up a pending skip.
        if (formatOptions.hasTableState()) return;

        if (pendingSkips > 0)
        {
            pendingSkips--;
            return;
        }

        // The style is added between open and end, so it lands on this br.
        contentBuilder.getTreeBuilder().openElement("br", 1);

        StyleBlock style = new StyleBlock();
        // page-break-before starts a new page before the br, and clear both moves it below any
        // floated content.
        style.setStringValue("page-break-before", "always");
        style.setStringValue("clear", "both");
        contentBuilder.getTreeBuilder().addStyle(style.build());
        contentBuilder.getTreeBuilder().endElement("br");

        textWriter.endParagraph();
    }

    @Override
    public final void writeColumnBreak(Font font)
    {
        if (formatOptions.hasTableState()) return;

        if (pendingSkips > 0)
        {
            pendingSkips--;
            return;
        }

        contentBuilder.getTreeBuilder().openElement("br", 1);

        StyleBlock style = new StyleBlock();
        style.setStringValue("mso-column-break-before", "always");
        style.setStringValue("clear", "both");
        contentBuilder.getTreeBuilder().addStyle(style.build());
        contentBuilder.getTreeBuilder().endElement("br");

        textWriter.endParagraph();
    }

    @Override
    public final void writeTab(Font font) throws Exception
    {
        textWriter.writeTab(font);
    }

    @Override
    public final void writeNonBreakingSpace(Font font) throws Exception
    {
        textWriter.writeRawText(font, "&#xa0;");
    }

    @Override
    public final void writeNonBreakingHyphen(Font font) throws Exception
    {
        textWriter.writeRawText(font, "&#x2011;");
    }

    @Override
    public final void writeOptionalHyphen(Font font) throws Exception
    {
        textWriter.writeRawText(font, "&#xad;");
    }

    @Override
    public final void writeDirectionMark(Font font, boolean forceRtl) throws Exception
    {
        // forceRtl picks U+200F, the right-to-left mark; otherwise U+200E, the left-to-right mark.
        textWriter.writeRawText(font, forceRtl ? "&#x200f;" : "&#x200e;");
    }

    /**
     * Each call makes the next page or column break outside a table produce no markup: the caller
     * has written that break already.
     */
    final void incrementPendingSkips()
    {
        pendingSkips++;
    }

    /**
     * Drops the breaks still pending from an earlier paragraph.
     */
    final void resetPendingSkips()
    {
        pendingSkips = 0;
    }

    final int getPendingSkips()
    {
        return pendingSkips;
    }
}
