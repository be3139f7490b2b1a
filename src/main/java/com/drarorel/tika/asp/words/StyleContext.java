/*
 * Holds an OptionalDoublePair for styles and a DoublePair for automatic styles, both created in
 * the constructor and exposed only through getters.
 */
package com.drarorel.tika.asp.words;

final class StyleContext
{
    final OptionalDoublePair getStyles()
    {
        return styles;
    }

    final DoublePair getAutoStyles()
    {
        return autoStyles;
    }

    private OptionalDoublePair styles;
    private DoublePair autoStyles;

    StyleContext()
    {
        styles = new OptionalDoublePair();
        autoStyles = new DoublePair();
    }
}
