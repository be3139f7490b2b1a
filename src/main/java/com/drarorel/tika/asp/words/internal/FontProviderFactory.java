package com.drarorel.tika.asp.words.internal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;

/**
 * The font substitution table: for the name of a font that is not installed, the names of the fonts
 * to use instead, tried in order. Names are compared without regard to case or surrounding spaces.
 */
public final class FontProviderFactory
{
    public FontProviderFactory()
    {
    }

    /**
     * The substitutes of the font, in the order they are tried; empty when the table has none.
     */
    public Iterable<String> getSubstitutes(String originalName)
    {
        ArrayList<String> list = originalName == null ? null : substitutes.get(keyOf(originalName));
        return list == null ? Collections.<String>emptyList() : Collections.unmodifiableList(new ArrayList<String>(list));
    }

    /**
     * Replaces the substitutes of the font with the given names.
     */
    public void setSubstitutes(String originalName, String... names)
    {
        if (originalName == null)
            throw new NullPointerException("originalName");
        substitutes.put(keyOf(originalName), toList(names, null));
    }

    /**
     * Appends the given names to the substitutes of the font; a name it already has is not added
     * twice.
     */
    public void addSubstitutes(String originalName, String... names)
    {
        if (originalName == null)
            throw new NullPointerException("originalName");
        String key = keyOf(originalName);
        substitutes.put(key, toList(names, substitutes.get(key)));
    }

    /**
     * The first substitute of the font that the locator finds with the given style bits: the
     * substitutes of the name are tried first, then those of its alternative name (may be null).
     *
     * @return the font found, or null when the table has no substitute the locator knows
     */
    public FontFile substitute(String originalName, int style, String altName, FontLocator locator)
    {
        FontFile font = findFirst(originalName, style, locator);
        if (font == null && altName != null && !keyOf(altName).equals(keyOf(originalName)))
            font = findFirst(altName, style, locator);
        return font;
    }

    private FontFile findFirst(String name, int style, FontLocator locator)
    {
        if (name == null)
            return null;
        ArrayList<String> list = substitutes.get(keyOf(name));
        if (list == null)
            return null;
        for (String substituteName : list)
        {
            FontFile font = locator.findFont(substituteName, style);
            if (font != null)
                return font;
        }
        return null;
    }

    private static ArrayList<String> toList(String[] names, ArrayList<String> existing)
    {
        ArrayList<String> list = existing == null ? new ArrayList<String>() : new ArrayList<String>(existing);
        if (names == null)
            return list;
        for (String name : names)
        {
            if (name == null || name.trim().isEmpty())
                continue;
            String trimmed = name.trim();
            boolean present = false;
            for (String s : list)
            {
                if (s.equalsIgnoreCase(trimmed))
                {
                    present = true;
                    break;
                }
            }
            if (!present)
                list.add(trimmed);
        }
        return list;
    }

    private static String keyOf(String name)
    {
        return name == null ? "" : name.trim().toLowerCase(java.util.Locale.ROOT);
    }

    private final LinkedHashMap<String, ArrayList<String>> substitutes = new LinkedHashMap<String, ArrayList<String>>();
}
