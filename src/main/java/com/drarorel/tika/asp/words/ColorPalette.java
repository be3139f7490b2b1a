/*
 * Maps colors to and from a fixed 17-entry palette. Colors are packed into ints with red in the
 * low byte, blue in the third byte and inverted alpha in the top byte. Transparent black therefore
 * packs to 0xFF000000, the empty color kept at index 0. toPaletteIndex packs a color and picks the
 * entry with the smallest distance in hue, saturation and lightness; fromPaletteIndex reads an
 * entry and unpacks it.
 */
package com.drarorel.tika.asp.words;

final class ColorPalette
{
    // Sum of saturation, lightness and (for non-gray colors) hue differences.
    private static double colorDistance(int from, int to)
    {
        // Only the low three bytes are read, so alpha plays no part in the distance.
        int fRed = from & 0xFF;
        int fGreen = from >> 8 & 0xFF;
        int fBlue = from >> 16 & 0xFF;
        int tRed = to & 0xFF;
        int tGreen = to >> 8 & 0xFF;
        int tBlue = to >> 16 & 0xFF;

        com.drarorel.tika.asp.words.internal.HslColor f = new com.drarorel.tika.asp.words.internal.HslColor(com.drarorel.tika.asp.words.internal.Color2.fromRgb(fRed, fGreen, fBlue));
        com.drarorel.tika.asp.words.internal.HslColor t = new com.drarorel.tika.asp.words.internal.HslColor(com.drarorel.tika.asp.words.internal.Color2.fromRgb(tRed, tGreen, tBlue));

        double distance = Math.abs(f.getSaturation() - t.getSaturation()) + Math.abs(f.getLightness() - t.getLightness());

        // Hue is not applicable to grayscale, don't count it.
        if (!isGray(fRed, fGreen, fBlue) && !isGray(tRed, tGreen, tBlue))
        {
            // Example: 0x808080 against 0xC0C0C0 are both gray, so only their lightness difference
            // counts.
            distance += Math.abs(f.getHue() - t.getHue());
        }

        return distance;
    }

    private static int nearestPaletteIndex(final int rgb)
    {
        // An empty color maps to index 0.
        if (rgb == 0xFF000000)
        {
            return 0;
        }

        int bestIndex = 1;
        double bestDist = Double.MAX_VALUE;
        for (int i = 0; i < palette.length; i++)
        {
            double d = colorDistance(palette[i], rgb);
            // With <= a later entry wins a tie; entries 0 and 1 share RGB 0, so opaque black
            // (packed 0x00000000) ends at index 1.
            if (d <= bestDist)
            {
                bestDist = d;
                bestIndex = i;
            }
        }

        return bestIndex;
    }

    private static boolean isGray(int r, int g, int b)
    {
        return (r == g) && (g == b);
    }

    private static int paletteColor(int index)
    {
        // Indexes at or past the end of the palette give the empty color.
        if (index < palette.length)
        {
            return palette[index];
        }

        return 0xFF000000;
    }

    private static int palette[] = new int[] {0xFF000000, 0x00000000, 0xFF0000, 0xFFFF00, 0x00FF00, 0xFF00FF, 0x0000FF, 0x00FFFF, 0xFFFFFF, 0x800000, 0x808000
            , 0x008000, 0x800080, 0x000080, 0x008080, 0x808080, 0xC0C0C0};

    static int toPaletteIndex(com.drarorel.tika.asp.words.internal.Color2 color)
    {
        return nearestPaletteIndex(packArgb(color));
    }

    static com.drarorel.tika.asp.words.internal.Color2 fromPaletteIndex(int index)
    {
        return unpackColor(paletteColor(index));
    }

    /**
     * Packs a color as red | green << 8 | blue << 16, with the inverted alpha in the top byte.
     */
    static int packArgb(com.drarorel.tika.asp.words.internal.Color2 color)
    {
        // Example: alpha 255 gives a zero top byte, since the low byte of ~255 is 0, while alpha 0
        // gives 0xFF.
        return color.getRed() | color.getGreen() << 8 | color.getBlue() << 16 | ~color.getAlpha() << 24;
    }

    static int packRgb(com.drarorel.tika.asp.words.internal.Color2 color)
    {
        if (color.isEmpty())
        {
            return 0xFF000000;
        }

        return color.getRed() | color.getGreen() << 8 | color.getBlue() << 16;
    }

    static com.drarorel.tika.asp.words.internal.Color2 unpackColor(int rgb)
    {
        // Inverts the top byte back into alpha.
        return new com.drarorel.tika.asp.words.internal.Color2(~(rgb >>> 24) & 255, rgb & 255, (rgb >> 8) & 255, (rgb >> 16) & 255);
    }
}
