package com.drarorel.tika.asp.words.internal;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * The font fallback table: the font families to draw a character with when the run's own font
 * does not have it. Each family is listed with the Unicode ranges its fonts declare (the OS/2
 * ulUnicodeRange bits, {@link FontCategory}); families are tried in table order.
 */
public final class FontCatalog
{
    private FontCatalog()
    {
    }

    /**
     * A table of the given physical fonts, one entry per family in the order the fonts come: the
     * ranges of a family are those of all its faces together.
     */
    public static FontCatalog buildFrom(FontInfo[] fonts)
    {
        FontCatalog catalog = new FontCatalog();
        if (fonts == null)
            return catalog;
        LinkedHashMap<String, Entry> byFamily = new LinkedHashMap<String, Entry>();
        for (FontInfo info : fonts)
        {
            if (info == null || info.getFontFamilyName() == null || info.getMetrics() == null)
                continue;
            String key = info.getFontFamilyName().toLowerCase(Locale.ROOT);
            Entry entry = byFamily.get(key);
            FontCategory ranges = info.getMetrics();
            if (entry == null)
            {
                byFamily.put(key, new Entry(info.getFontFamilyName(), ranges));
            }
            else
            {
                entry.ranges = new FontCategory(entry.ranges.getRange1() | ranges.getRange1(),
                        entry.ranges.getRange2() | ranges.getRange2(),
                        entry.ranges.getRange3() | ranges.getRange3(),
                        entry.ranges.getRange4() | ranges.getRange4());
            }
        }
        catalog.entries.addAll(byFamily.values());
        return catalog;
    }

    /**
     * The fallback font for a character the base font lacks: the first family of the table, other
     * than the base font's own, whose declared ranges cover the code point and that the factory
     * finds with the base font's bold/italic bits.
     *
     * @param codePoint       the character to draw
     * @param retrieveDetails true to accept a font only when its character map has the code point;
     *                        false to trust the ranges the font declares
     * @return the font, or null when no family of the table covers the code point
     */
    public FontFile derive(FontFile baseFont, int codePoint, boolean retrieveDetails, FontFactory factory)
    {
        int style = baseFont != null ? baseFont.getStyleFlags() & 3 : 0;
        String baseName = baseFont != null ? baseFont.getDisplayName() : null;
        for (Entry entry : entries)
        {
            if (!entry.ranges.supportsChar(codePoint))
                continue;
            if (baseName != null && baseName.equalsIgnoreCase(entry.familyName))
                continue;
            FontFile font = factory.findFont(entry.familyName, style);
            if (font == null)
                continue;
            if (retrieveDetails && (font.getCharMap() == null || !font.getCharMap().containsChar(codePoint, false)))
                continue;
            return font;
        }
        return null;
    }

    private static final class Entry
    {
        Entry(String familyName, FontCategory ranges)
        {
            this.familyName = familyName;
            this.ranges = ranges;
        }

        final String familyName;
        FontCategory ranges;
    }

    private final ArrayList<Entry> entries = new ArrayList<Entry>();
}
