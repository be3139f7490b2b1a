/*
 * Carries a text through shaping together with its direction, script, locale id and numeral
 * format. All of these except the text are fixed at construction, and setText lets shaping store
 * its output in place.
 */
package com.drarorel.tika.asp.words;

/**
 * A piece of text with what shaping needs to know of it: whether it is right-to-left text, whether
 * it takes the complex script formatting, its (complex script) language and the numeral format
 * its digits are written in (0 European, 1 Arabic-Indic, 2 Eastern Arabic-Indic, 3 by context,
 * 4 by system). Shaping may replace the text.
 */
final class TextShapingSpan
{
    TextShapingSpan(String text, boolean rightToLeft, boolean complexScript, int localeId, int numeralFormat)
    {
        this.text = text;
        this.rightToLeft = rightToLeft;
        this.complexScript = complexScript;
        this.localeId = localeId;
        this.numeralFormat = numeralFormat;
    }

    final String getText()
    {
        return text;
    }

    /**
     * The only setter: the text may be replaced, while the other properties stay as given.
     */
    final void setText(String value)
    {
        text = value;
    }

    final boolean isRightToLeft()
    {
        return rightToLeft;
    }

    final boolean isComplexScript()
    {
        return complexScript;
    }

    final int getLocaleId()
    {
        return localeId;
    }

    final int getNumeralFormat()
    {
        return numeralFormat;
    }

    private String text;
    private final boolean rightToLeft;
    private final boolean complexScript;
    private final int localeId;
    /**
     * Stored as given; the constructor does not check that it is one of the listed codes.
     */
    private final int numeralFormat;
}
