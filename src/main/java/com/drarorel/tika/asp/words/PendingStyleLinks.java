/*
 * Plain holder with package-visible mutable fields; the constructor sets only the style, so the
 * three values start null.
 */
package com.drarorel.tika.asp.words;

/**
 * Pairs a style with the unresolved values of its based-on, next and linked styles.
 */
final class PendingStyleLinks
{
    Style style;
    Object firstValue;
    Object secondValue;
    Object thirdValue;

    /**
     * A field left null is skipped by StyleEntryList.applyStyles.
     */
    PendingStyleLinks(Style style)
    {
        this.style = style;
    }

}
