/*
 * Sets up h6 with the smallest size and widest margins.
 */
package com.drarorel.tika.asp.words;

/**
 * h6: font size 0.67em, margins 2.33em above and below.
 */
final class Heading6Styler extends HeadingStylerBase
{
    Heading6Styler()
    {
        super(0.67, 2.33);
    }
}
