package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ColorNameMap;
import com.drarorel.tika.asp.words.internal.DrawingColor;

/**
 * Two-way map between VML color names and DrawingColor values.
 */
final class NamedColors
{

    static DrawingColor fromName(String colorName)
    {
        // An unknown name gives DrawingColor.EMPTY, which ColorConverter writes back as "this".
        return colorNames.getOrDefault(colorName, DrawingColor.EMPTY);
    }

    static String toName(DrawingColor color)
    {
        // Returns "" when no name matches. ColorConverter.formatColor tests for "" to fall back to
        // hex.
        return colorNames.getKeyOrDefault(color, "");
    }

    private static ColorNameMap<DrawingColor> colorNames;

    static
    {
        colorNames = new ColorNameMap<>();
        // "none" is mapped as a name, so NONE is written by name.
        colorNames.put("none", DrawingColor.NONE);
        colorNames.put("maroon", DrawingColor.MAROON);
        colorNames.put("red", DrawingColor.RED);
        colorNames.put("yellow", DrawingColor.YELLOW);
        colorNames.put("olive", DrawingColor.OLIVE);
        colorNames.put("purple", DrawingColor.PURPLE);
        colorNames.put("fuchsia", DrawingColor.FUCHSIA);
        colorNames.put("white", DrawingColor.WHITE);
        colorNames.put("lime", DrawingColor.LIME);
        colorNames.put("green", DrawingColor.GREEN);
        colorNames.put("navy", DrawingColor.NAVY);
        colorNames.put("blue", DrawingColor.BLUE);
        colorNames.put("aqua", DrawingColor.AQUA);
        colorNames.put("teal", DrawingColor.TEAL);
        colorNames.put("black", DrawingColor.BLACK);
        colorNames.put("silver", DrawingColor.SILVER);
        colorNames.put("gray", DrawingColor.GRAY);
    }
}
