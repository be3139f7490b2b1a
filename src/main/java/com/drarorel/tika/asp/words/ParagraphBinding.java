package com.drarorel.tika.asp.words;

/**
 * Pairs a paragraph with its list format. Both stay null until set.
 */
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

    final Paragraph3 getListFormat()
    {
        return listFormat;
    }

    final void setListFormat(Paragraph3 value)
    {
        listFormat = value;
    }

    private Paragraph paragraph;
    private Paragraph3 listFormat;
}
