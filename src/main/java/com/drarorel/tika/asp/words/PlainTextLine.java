/*
 * Holds one classified line of plain text. The text, indent and kind are fixed when the line is
 * built, and the list level and page-break flag are filled in later by the reader.
 */
package com.drarorel.tika.asp.words;

/**
 * One input line of a plain text document as TxtParagraphReader classifies it. The kind is 0 for
 * text, 1 for a list item, 4 for a rule line (the flags of the line), 3 for a blank line and 2
 * for the end of input.
 */
final class PlainTextLine
{
    /**
     * A line without text: 2 for the end of input, 3 for a blank line.
     */
    PlainTextLine(int kind)
    {
        // A line without text gets an empty string and indent 0; for example, new PlainTextLine(3)
        // is a blank line whose getText() is "" and whose getOffset() is 0.
        this("", 0, kind);
    }

    /**
     * @param text   The text of the line, without the indent.
     * @param indent The indent in spaces (a tab counts four).
     * @param flags  0 for text, 1 for a list item, 4 for a rule line; this is the kind.
     */
    PlainTextLine(String text, int indent, int flags)
    {
        this.text = text;
        this.offset = indent;
        this.kind = flags;
    }

    /**
     * The kind of the line (see the class comment).
     */
    final int getLength()
    {
        // Despite its name, this returns the kind, not the text length; use getText().length() for
        // the number of characters.
        return kind;
    }

    final String getText()
    {
        return text;
    }

    /**
     * The indent of the line in spaces.
     */
    final int getOffset()
    {
        return offset;
    }

    /**
     * The list level detected on the line, or null.
     */
    final NumberingLevel getListLevel()
    {
        return listLevel;
    }

    final void setListLevel(NumberingLevel value)
    {
        listLevel = value;
    }

    /**
     * True when the line ends with a form feed, a page break.
     */
    final boolean isFlagged()
    {
        return flagged;
    }

    final void setFlagged(boolean value)
    {
        flagged = value;
    }

    private final String text;
    private final int offset;
    private final int kind;
    /**
     * Null until setListLevel is called, for example on plain text or blank lines.
     */
    private NumberingLevel listLevel;
    /**
     * False unless setFlagged(true) is called.
     */
    private boolean flagged;
}
