package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ColorNameMap;
import com.drarorel.tika.asp.words.internal.Color2;

/**
 * Two-way map between VML color names and Color2 values.
 */
final class NamedColors
{

    static Color2 fromName(String colorName)
    {
        // An unknown name gives Color2.EMPTY, which ColorConverter writes back as "this".
        return colorNames.getOrDefault(colorName, Color2.EMPTY);
    }

    static String toName(Color2 color)
    {
        // Returns "" when no name matches. ColorConverter.formatColor tests for "" to fall back to
        // hex.
        return colorNames.getKeyOrDefault(color, "");
    }

    private static ColorNameMap<Color2> colorNames;

    static
    {
        colorNames = new ColorNameMap<>();
        // "none" is mapped as a name, so EMPTY is written by name.
        colorNames.put("none", Color2.EMPTY);
        colorNames.put("maroon", Color2.MAROON);
        colorNames.put("red", Color2.RED);
        colorNames.put("yellow", Color2.YELLOW);
        colorNames.put("olive", Color2.OLIVE);
        colorNames.put("purple", Color2.PURPLE);
        colorNames.put("fuchsia", Color2.MAGENTA);
        colorNames.put("white", Color2.WHITE);
        colorNames.put("lime", Color2.LIME);
        colorNames.put("green", Color2.GREEN);
        colorNames.put("navy", Color2.NAVY);
        colorNames.put("blue", Color2.BLUE);
        colorNames.put("aqua", Color2.CYAN);
        colorNames.put("teal", Color2.TEAL);
        colorNames.put("black", Color2.BLACK);
        colorNames.put("silver", Color2.SILVER);
        colorNames.put("gray", Color2.GRAY);
    }
}
