package com.drarorel.tika.asp.words.internal;

/**
 * Picks, among installed fonts, the family that best stands in for a requested font.
 */
interface TextFormatter
{
    /**
     * The family name of the best candidate for the request, or null when there is none.
     */
    String findFamilyName(FontRequest request, FontInfo[] candidates);
}
