/*
 * Holds a paragraph together with a separate paragraph entity for its list format; both fields
 * start null and change only through the setters.
 */
package com.drarorel.tika.asp.words;

final class ParagraphBinding
{
    final Paragraph getParagraph()
    {
        return paragraph;
    }

    final void setParagraph(Paragraph value)
    {
        paragraph = value;
    }

    final ParagraphEntity getListFormat()
    {
        return listFormat;
    }

    final void setListFormat(ParagraphEntity value)
    {
        listFormat = value;
    }

    private Paragraph paragraph;
    private ParagraphEntity listFormat;
}
