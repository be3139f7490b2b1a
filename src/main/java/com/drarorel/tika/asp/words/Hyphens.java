/*
 * Carries one gap value per character of a string; odd values mark allowed breaks.
 */
package com.drarorel.tika.asp.words;

final class Hyphens
{
    Hyphens(final String target, final int[] hyphenPoints)
    {
        this.hyphenPoints = hyphenPoints;
    }

    final int[] getHyphenPoints()
    {
        return hyphenPoints;
    }

    private int[] hyphenPoints;
}
