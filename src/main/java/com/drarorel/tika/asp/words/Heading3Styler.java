/*
 * Sets up h3 through the shared heading base, with no overrides.
 */
package com.drarorel.tika.asp.words;

/**
 * h3: font size 1.17em, margins 1.0em above and below.
 */
final class Heading3Styler extends HeadingStylerBase
{
    Heading3Styler()
    {
        super(1.17, 1.0);
    }
}
