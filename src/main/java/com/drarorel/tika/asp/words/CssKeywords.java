/*
 * Holds a fixed table of bare font-family keywords and answers, case-insensitively, whether a
 * value is one of them, so callers can leave such a value unquoted.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;

/**
 * The keywords a font family list writes bare, not as quoted names: the generic families and the
 * CSS-wide keywords.
 */
final class CssKeywords
{
    private CssKeywords()
    {
    }

    /**
     * True for a generic family (serif, sans-serif, cursive, fantasy, monospace) or a CSS-wide
     * keyword (inherit, initial, unset), in any case.
     */
    static boolean isKeyword(String value)
    {
        // The root locale keeps lower-casing independent of the default locale, and a null value
        // is rejected before any lookup.
        return value != null && KEYWORDS.indexOf(value.toLowerCase(java.util.Locale.ROOT)) >= 0;
    }

    private static final KeywordTable KEYWORDS = new KeywordTable(
            "serif", "sans-serif", "cursive", "fantasy", "monospace",
            "inherit", "initial", "unset");
}
