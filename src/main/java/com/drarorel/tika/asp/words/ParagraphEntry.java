/*
 * Holds a Paragraph together with a PaddingGroup as one mutable, package-visible pair.
 */
package com.drarorel.tika.asp.words;

final class ParagraphEntry
{
    Paragraph paragraph;
    PaddingGroup context;

    ParagraphEntry(Paragraph paragraph, PaddingGroup context)
    {
        this.paragraph = paragraph;
        this.context = context;
    }
}
