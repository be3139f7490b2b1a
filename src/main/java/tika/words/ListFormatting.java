/*
 * Converts list alignment codes, number styles, colors and lengths into names and strings, and
 * tests style names case-insensitively.
 */
package tika.words;

import tika.words.internal.ColorValue;
import tika.words.internal.KeywordTable;
import tika.words.internal.MessageFormatter;
import tika.words.internal.NumberParser;
import tika.words.internal.StringUtil;

final class ListFormatting
{
    /**
     * Codes 3 and 4 both give Justify; any code outside 0 to 4 falls back to Left.
     */
    static String alignmentName(int intValue)
    {
        switch (intValue)
        {
            case 0:
                return "Left";
            case 1:
                return "Center";
            case 2:
                return "Right";
            case 3:
                return "Justify";
            case 4:
                return "Justify";
            default:
                return "Left";
        }
    }

    /**
     * Styles 0, 46 and 48 all give Decimal, 255 gives None and any unlisted style gives an empty
     * string; style 23 is named from its format glyph.
     */
    static String numberFormatName(ListLevel listLevel)
    {
        switch (listLevel.getNumberStyle())
        {
            case 0:
                return "Decimal";
            case 46:
                return "Decimal";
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
            case 23:
            {
                // The glyph's position in BULLET_GLYPHS picks Disc, Circle or Square; any other
                // index gives Disc.
                switch (BULLET_GLYPHS.indexOf(listLevel.getNumberFormat()))
                {
                    case 0:
                        return "Disc";
                    case 1:
                        return "Circle";
                    case 2:
                        return "Square";
                    default:
                        return "Disc";
                }
            }
            case 255:
                return "None";
            default:
                return "";
        }
    }

    static String toHexColor(ColorValue colorValue)
    {
        // The alpha component comes first, ahead of red, green and blue.
        return MessageFormatter.format(
                "#{0:x2}{1:x2}{2:x2}{3:x2}",
                colorValue.getAlpha(),
                colorValue.getRed(),
                colorValue.getGreen(),
                colorValue.getBlue());
    }

    static String withUnit(double d, String unit)
    {
        // Zero, negative and NaN values are all written as 0, because d > 0.0 is false for each;
        // for example -2 with unit pt gives the formatted 0 followed by pt.
        return MessageFormatter.format("{0}{1}", NumberParser.formatNumber(d > 0.0 ? d : 0.0), unit);
    }

    private static final KeywordTable BULLET_GLYPHS = new KeywordTable(
            "\uF0B7", "o", "\uF0A7"
    );

    static boolean isDecimal(String style)
    {
        return StringUtil.equalsIgnoreCase(style, "decimal");
    }

    static boolean isBullet(String style)
    {
        // Accepts exactly the three bullet names numberFormatName returns, in any letter case.
        return StringUtil.equalsIgnoreCase(style, "disc") ||
                StringUtil.equalsIgnoreCase(style, "circle") ||
                StringUtil.equalsIgnoreCase(style, "square");
    }
}
