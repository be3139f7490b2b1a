/*
 * Sets up h2 through the shared heading base, with no overrides.
 */
package com.drarorel.tika.asp.words;

/**
 * h2: font size 1.5em, margins 0.83em above and below.
 */
final class Heading2Styler extends HeadingStylerBase
{
    Heading2Styler()
    {
        super(1.5, 0.83);
    }
}
