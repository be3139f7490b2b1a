/*
 * Lookup table from names to single characters, backed by a HashMap, where a name not held comes
 * back as a sentinel char instead of null, so callers test the result with isMissing.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.HashMap;

/**
 * Maps names to characters, such as entity names to the character they stand for. A name that is
 * not in the map gives the missing value, which isMissing recognises (as GlyphMap does for int
 * keys).
 */
public final class CharMap
{
    /** The value for a name the map does not hold: U+FFFF, which is not a character. */
    private static final char MISSING = '\uFFFF';

    public static boolean isMissing(char value)
    {
        return value == MISSING;
    }

    public char get(String name)
    {
        Character value = map.get(name);
        // A name stored with U+FFFF reads back the same as an absent one.
        return value == null ? MISSING : value.charValue();
    }

    public void put(String name, char value)
    {
        map.put(name, value);
    }

    private final HashMap<String, Character> map = new HashMap<String, Character>();
}
