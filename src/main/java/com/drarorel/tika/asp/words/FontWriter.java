package com.drarorel.tika.asp.words;

/**
 * Receives a run's text split at special characters (TextRunWriter): plain text, then one call per
 * break, tab, special space or hyphen, and direction mark, each with the run's font.
 */
interface FontWriter
{
    void writeText(Font font, String text, int start) throws Exception;

    void writeParagraphBreak(Font font) throws Exception;

    void writeLineBreak(Font font) throws Exception;

    void writePageBreak(Font font) throws Exception;

    void writeColumnBreak(Font font) throws Exception;

    void writeTab(Font font) throws Exception;

    void writeNonBreakingSpace(Font font) throws Exception;

    void writeNonBreakingHyphen(Font font) throws Exception;

    void writeOptionalHyphen(Font font) throws Exception;

    void writeDirectionMark(Font font, boolean rightToLeft) throws Exception;
}
