/*
 * Holds a run's text and an optional fallback font name; hasFallbackFont is false for both a null
 * and an empty name.
 */
package tika.words;

import tika.words.internal.StringUtil;

final class TextRun6
{
    TextRun6(String t)
    {
        this(t, null);
    }

    TextRun6(String t, String fn)
    {
        text = t;
        fallbackFontName = fn;
    }

    final String getText()
    {
        return text;
    }

    final String getFallbackFontName()
    {
        return fallbackFontName;
    }

    final boolean hasFallbackFont()
    {
        return StringUtil.isNotEmpty(fallbackFontName);
    }

    private String text;
    private String fallbackFontName;
}
