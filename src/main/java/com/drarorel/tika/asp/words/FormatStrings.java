/*
 * Converts internal formatting values into text: a color to a hex string with alpha first,
 * alignment codes and list-level number styles to names, and a dimension to a number followed by a
 * unit. It also tests format names for bullet or decimal styles.
 */
package com.drarorel.tika.asp.words;

final class FormatStrings
{
    // Hex color string, alpha first.
    static String toHexColor(com.drarorel.tika.asp.words.internal.Color2 color)
    {
        return com.drarorel.tika.asp.words.internal.MessageFormatter.format("#{0:x2}{1:x2}{2:x2}{3:x2}", new Object[] { color.getAlpha(),
                color.getRed(), color.getGreen(), color.getBlue() });
    }


    // Alignment name.
    static String alignmentName(int alignment)
    {
        // Codes 3 and 4 both give Justify; any other unlisted code falls back to Left.
        switch (alignment)
        {
            case 0:
                return "Left";

            case 1:
                return "Center";

            case 2:
                return "Right";

            case 3:
            case 4:
                return "Justify";
        }

        return "Left";
    }


    static String formatDimension(double value, String unit)
    {
        // Negative values are clamped to 0 before formatting, then the unit is appended with no
        // separator.
        return com.drarorel.tika.asp.words.internal.MessageFormatter.format("{0}{1}", new Object[] { com.drarorel.tika.asp.words.internal.IntParser.formatNumber(value > 0 ? value : 0), unit });
    }


    static String numberStyleName(ListLevel level)
    {
        switch (level.getNumberStyle())
        {
            case 255: // no number
                return "None";

            case 23: // bullet
                // Looks up the bullet glyph in the table: position 1 ("o") gives Circle, 2 gives
                // Square, and any other result gives Disc.
                switch (bullets.indexOf(level.getNumberFormat()))
                {
                    case 1:
                        return "Circle";

                    case 2:
                        return "Square";
                }

                return "Disc";

            case 0:
            case 46:
            case 48:
                return "Decimal";

            case 1:
                return "UpperRoman";

            case 2:
                return "LowerRoman";

            case 3:
                return "UpperLatin";

            case 4:
                return "LowerLatin";
        }

        // Styles not listed here give an empty name.
        return "";
    }

    private static final com.drarorel.tika.asp.words.internal.KeywordTable bullets = new com.drarorel.tika.asp.words.internal.KeywordTable(
            "\uf0b7", "o", "\uf0a7");


    static boolean isBulletFormat(String numFormat)
    {
        return com.drarorel.tika.asp.words.internal.MessageFormatter.areEqual(numFormat, "disc") || com.drarorel.tika.asp.words.internal.MessageFormatter.areEqual(numFormat, "circle") ||
               com.drarorel.tika.asp.words.internal.MessageFormatter.areEqual(numFormat, "square");
    }


    static boolean isDecimalFormat(String numFormat)
    {
        return com.drarorel.tika.asp.words.internal.MessageFormatter.areEqual(numFormat, "decimal");
    }
}
