/*
 * Turns a shading into a single CSS background declaration on a style block, and leaves the block
 * untouched when no color comes out.
 */
package com.drarorel.tika.asp.words;

/**
 * Writes a shading as the CSS background of a style block: the pattern's foreground and
 * background colors blended by the pattern's percentage, as FieldUtils.toShadingColor computes
 * them. A shading with no visible color writes nothing.
 */
final class ShadingStyleWriter
{
    private ShadingStyleWriter()
    {
    }

    static void write(Shading shading, StyleBlock style)
    {
        String color = FieldUtils.toShadingColor(shading);
        if (color != null)
            style.setStringValue("background", color);
    }
}
