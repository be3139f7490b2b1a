package com.drarorel.tika.asp.words.internal;

/**
 * Finds fonts by family name and style bits (1 bold, 2 italic) and makes sized fonts from them.
 */
public interface FontFactory {
    /**
     * A font of the given family, size in points and style, resolved as by resolveFont.
     */
    ScaledFont createGlyphs(String name, float size, int style);

    /**
     * The font of that name and style, or null when no source has it.
     */
    FontFile findFont(String name, int style);

    /**
     * Like findFont, but falls back to substitutes and defaults; throws when no font can be found at
     * all.
     */
    FontFile resolveFont(String name, int style);

    /**
     * The font with the given style bits derived from baseFont.
     */
    FontFile applyFallback(FontFile baseFont, int style, boolean retrieveDetails);
}
