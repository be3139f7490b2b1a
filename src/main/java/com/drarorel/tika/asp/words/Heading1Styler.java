/*
 * Sets up h1 with the largest size factor of the six heading levels.
 */
package com.drarorel.tika.asp.words;

/**
 * h1: font size 2.0em, margins 0.67em above and below.
 */
final class Heading1Styler extends HeadingStylerBase
{
    Heading1Styler()
    {
        super(2.0, 0.67);
    }
}
