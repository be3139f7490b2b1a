/*
 * Sets up h5, smaller than body text, with wider margins.
 */
package com.drarorel.tika.asp.words;

/**
 * h5: font size 0.83em, margins 1.67em above and below.
 */
final class Heading5Styler extends HeadingStylerBase
{
    Heading5Styler()
    {
        super(0.83, 1.67);
    }
}
