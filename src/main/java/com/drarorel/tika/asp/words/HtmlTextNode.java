/*
 * Output node for one text run, stored as given; write hands it to the HtmlDocumentWriter and
 * picks the writer call by preserveSpace, and getText returns the stored text.
 */
package com.drarorel.tika.asp.words;

final class HtmlTextNode extends HtmlOutputNode
{
    private String text;
    private boolean preserveSpace;

    HtmlTextNode(String text, boolean preserveSpace)
    {
        this.text = text;
        this.preserveSpace = preserveSpace;
    }

    @Override
    final void write(HtmlDocumentWriter writer)
    {
        // Raw text (TreeBuilder.addRawText, such as the document's metadata markup) is written as
        // it is; other text is escaped.
        if (preserveSpace)
            writer.writeRaw(text, false);
        else
            writer.writeText(text);
    }

    final String getText()
    {
        return text;
    }
}
