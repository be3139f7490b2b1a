/*
 * Shared single text item holding one double-quote character.
 */
package com.drarorel.tika.asp.words;

final class DoubleQuoteDelimiter extends TextItem
{
    private DoubleQuoteDelimiter()
    {
        super (s_delimStr);
    }

    static BlockBuildable quoteDelimiter = new DoubleQuoteDelimiter();

    private static final String s_delimStr = "\"";
}
