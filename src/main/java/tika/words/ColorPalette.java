package tika.words;

import tika.words.internal.ColorValue;
import tika.words.internal.HslColor;

final class ColorPalette
{
    static int toPaletteIndex(ColorValue colorValue)
    {
        // In the packed form, red is the low byte, blue sits in bits 16–23, and the top byte holds
        // inverted alpha.
        int argbOpaque = packArgb(colorValue);

        // Find the nearest color from the palette
        return nearestPaletteIndex(argbOpaque);
    }

    static ColorValue fromPaletteIndex(int index)
    {
        return unpackColor(paletteColor(index));
    }

    /// <summary>
    /// Finds the nearest palette index for the specified packed color.
    /// </summary>
    /// <param name="param">The packed color int.</param>
    /// <returns></returns>
    private static int nearestPaletteIndex(int param)
    {
        // colorDistance ignores the top byte, so entries 0 and 1 always tie. This shortcut is the
        // only way to get index 0. Opaque black packs to 0 and, by the <= tie rule, ends up at
        // index 1.
        if (param == 0xFF00_0000)
            // Shortcut for black as the First palette color
            return 0;

        int result = 1;
        double diff = Double.MAX_VALUE;

        for (int i = 0; i < PALETTE.length; i++)
        {
            // Exhaustively search the nearest color among the palette colors
            double currDiff = colorDistance(PALETTE[i], param);
            // With <=, ties go to the later palette entry.
            if (currDiff <= diff)
            {
                diff = currDiff;
                result = i;
            }
        }
        return result;
    }

    /// <summary>
    /// Calculates the distance between two packed colors. Hue is only taken into account when neither color is gray.
    /// </summary>
    /// <param name="c1">Packed color 1.</param>
    /// <param name="c2">Packed color 2.</param>
    /// <returns></returns>
    private static double colorDistance(int c1, int c2)
    {
        // The top byte (inverted alpha) is dropped, so the distance only compares RGB.
        int r1 = c1 & 0xFF;
        int g1 = (c1 >> 8) & 0xFF;
        int b1 = (c1 >> 16) & 0xFF;

        int r2 = c2 & 0xFF;
        int g2 = (c2 >> 8) & 0xFF;
        int b2 = (c2 >> 16) & 0xFF;

        HslColor color1 = new HslColor(ColorValue.fromRgb(r1, g1, b1));
        HslColor color2 = new HslColor(ColorValue.fromRgb(r2, g2, b2));

        double d = Math.abs(color1.getSaturation() - color2.getSaturation()) + Math.abs(color1.getLightness() - color2.getLightness());

        // Gray colors have no meaningful hue
        if (!isGray(r1, g1, b1) && !isGray(r2, g2, b2))
        {
            double hueDiff = Math.abs(color1.getHue() - color2.getHue());

            d += hueDiff;
        }

        return d;
    }

    private static boolean isGray(int r, int g, int b)
    {
        return r == g && g == b;
    }

    /**
     * Entries use the packArgb layout, red low and blue in bits 16–23. Only index 0 has a nonzero
     * top byte.
     */
    private static int[] PALETTE = new int[]
            {
                    0xFF000000,
                    0x00000000,
                    0x00FF0000,
                    0x00FFFF00,
                    0x0000FF00,
                    0x00FF00FF,
                    0x000000FF,
                    0x0000FFFF,
                    0x00FFFFFF,
                    0x00800000,
                    0x00808000,
                    0x00008000,
                    0x00800080,
                    0x00000080,
                    0x00008080,
                    0x00808080,
                    0x00C0C0C0,
            };

    /// <summary>
    /// Returns RGB palette color.
    /// </summary>
    /// <param name="index">Index to palette color.</param>
    /// <returns>RGB value of palette color.</returns>
    private static int paletteColor(int index)
    {
        // Any index at or past the end gives the same value as entry 0.
        if (index < PALETTE.length)
            return PALETTE[index];

        // Opaque black
        return (int)0xFF_000000;
    }

    /**
     * Packs AARRGGBB into int.
     * @param value The AARRGGBB color value.
     * @return The packed color int value.
     */
    static int packArgb(ColorValue value)
    {
        int result = 0;
        result |= value.getRed();
        result |= value.getGreen() << 8;
        result |= value.getBlue() << 16;
        // Inverting alpha makes opaque colours have a zero top byte: alpha 255 gives 0x00, and
        // alpha 0 gives 0xFF.
        result |= (~value.getAlpha()) << 24;

        return result;
    }

    /**
     * Packs RRGGBB into int, ignoring alpha. An empty color gives opaque black.
     * @param value The RRGGBB color value.
     * @return The packed color int value.
     */
    static int packRgb(ColorValue value)
    {
        if (value.isEmpty())
            return (int)0xFF_000000;

        // The top byte stays 0, which unpackColor reads back as alpha 255.
        return (int)(value.getRed() | value.getGreen() << 8 | value.getBlue() << 16);
    }

    /**
     * Unpacks color int into AARRGGBB.
     * @param value The packed color int value.
     * @return The AARRGGBB color value.
     */
    static ColorValue unpackColor(int value)
    {
        // The unsigned shift keeps alpha in 0–255. Undoing the inversion makes it round-trip with
        // packArgb, e.g. 0x000000FF gives alpha 255, red 255, green 0, blue 0.
        int alpha = value >>> 24;
        return new ColorValue(~alpha & 0xFF, value & 0xFF, (value >> 8) & 0xFF, (value >> 16) & 0xFF);
    }
}
