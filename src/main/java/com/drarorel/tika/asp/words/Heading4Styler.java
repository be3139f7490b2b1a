/*
 * h4 has size factor 1.0, so the base writes no font-size.
 */
package com.drarorel.tika.asp.words;

/**
 * h4: font size 1.0em, margins 1.33em above and below.
 */
final class Heading4Styler extends HeadingStylerBase
{
    Heading4Styler()
    {
        super(1.0, 1.33);
    }
}
