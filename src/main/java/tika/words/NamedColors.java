/*
 * Two-way lookup between VML color names and ColorValue constants, built on one table filled in a
 * static block.
 */
package tika.words;

import tika.words.internal.ColorValue;
import tika.words.internal.NameValueMap;

final class NamedColors
{

    static ColorValue fromName(String name)
    {
        // An unknown name falls back to ColorValue.BLACK_KEY instead of failing, so parseColor's
        // name path never throws for an unmatched name.
        return COLORS_BY_NAME.getValue(name, ColorValue.BLACK_KEY /*default*/);
    }

    static String toName(ColorValue color)
    {
        // Returns an empty string when the color is not in the table; formatColor tests for that
        // and falls back to hex.
        return COLORS_BY_NAME.getKey(color, "");
    }


    private static NameValueMap<ColorValue> COLORS_BY_NAME;
    static
    {
        COLORS_BY_NAME = new NameValueMap<ColorValue>();

        COLORS_BY_NAME.add("none", ColorValue.TRANSPARENT);
        COLORS_BY_NAME.add("maroon", ColorValue.MAROON);
        COLORS_BY_NAME.add("red", ColorValue.RED);
        COLORS_BY_NAME.add("yellow", ColorValue.YELLOW);
        COLORS_BY_NAME.add("olive", ColorValue.OLIVE);
        COLORS_BY_NAME.add("purple", ColorValue.PURPLE);
        COLORS_BY_NAME.add("fuchsia", ColorValue.FUCHSIA);
        COLORS_BY_NAME.add("white", ColorValue.WHITE);
        COLORS_BY_NAME.add("lime", ColorValue.LIME);
        COLORS_BY_NAME.add("green", ColorValue.GREEN);
        COLORS_BY_NAME.add("navy", ColorValue.NAVY);
        COLORS_BY_NAME.add("blue", ColorValue.BLUE);
        COLORS_BY_NAME.add("aqua", ColorValue.AQUA);
        COLORS_BY_NAME.add("teal", ColorValue.TEAL);
        COLORS_BY_NAME.add("black", ColorValue.BLACK);
        COLORS_BY_NAME.add("silver", ColorValue.SILVER);
        COLORS_BY_NAME.add("gray", ColorValue.GRAY);
    }
}
