package com.drarorel.tika.asp.words;

/**
 * There is one call per font property. Only writeFontFamily and writeHidden take arguments beyond
 * the Font.
 */
interface FontWriter
{
    void writeFontFamily(Font font, String value, int defaultValue) throws Exception;

    void writeBold(Font font) throws Exception;

    void writeItalic(Font font) throws Exception;

    void writeUnderline(Font font) throws Exception;

    void writeStrikethrough(Font font) throws Exception;

    void writeDoubleStrike(Font font) throws Exception;

    void writeSuperscript(Font font) throws Exception;

    void writeSubscript(Font font) throws Exception;

    void writeSpacing(Font font) throws Exception;

    void writeHidden(Font font, boolean effectiveHidden) throws Exception;
}
