/*
 * Static helper that cannot be instantiated; it returns the width and height of multi-line text as
 * one packed long.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Measures text set in a scaled font.
 */
public final class TextMeasurer
{
    private TextMeasurer()
    {
    }

    /**
     * The size of the text in points, packed as FloatUtil.packFloats packs it: the width of the
     * widest line (lines end at LF; a CR before it is not measured) and the height of all lines.
     * With kerning the lines are measured as whole strings, so the font's pair kerning applies;
     * without it each character is measured on its own and the widths are added.
     */
    public static long measure(String text, ScaledFont font, boolean kerning)
    {
        float width = 0.0F;
        int lineCount = 0;
        // A limit of -1 keeps trailing empty strings, so "a\n" counts as two lines and "" as one
        // line of width 0.
        for (String line : text.split("\n", -1))
        {
            if (line.endsWith("\r"))
                line = line.substring(0, line.length() - 1);

            float lineWidth;
            if (kerning)
            {
                lineWidth = font.getTextWidthPoints(line);
            }
            else
            {
                lineWidth = 0.0F;
                for (int i = 0; i < line.length(); )
                {
                    // Stepping by code point measures a surrogate pair once, as one character.
                    int codePoint = line.codePointAt(i);
                    lineWidth += font.getCharWidthPoints(codePoint);
                    i += Character.charCount(codePoint);
                }
            }

            width = Math.max(width, lineWidth);
            lineCount++;
        }

        // Height depends only on the line count: three lines at a font height of 12 points give
        // 36.
        return FloatUtil.packFloats(width, lineCount * font.getHeightPoints());
    }
}
