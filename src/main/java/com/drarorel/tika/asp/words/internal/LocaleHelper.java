/*
 * A stateless helper with one comparison that delegates to NodeUtils.isLanguage.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Comparisons of locale identifiers (LCIDs).
 */
public final class LocaleHelper
{
    private LocaleHelper()
    {
    }

    /**
     * True when both locales share their primary language (the low ten bits), whatever their
     * sublanguage: 1037 and 13 (Hebrew) match, 1025 (Arabic) and 1037 do not.
     */
    public static boolean isLocaleMatch(int first, int second)
    {
        // Only second is masked with 0x3FF, as in 1037 & 0x3FF = 13; first is passed whole to
        // NodeUtils.isLanguage.
        return NodeUtils.isLanguage(first, second & 0x3FF);
    }
}
