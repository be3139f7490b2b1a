/*
 * Wraps a HashMap of boxed Integer keys and Character values so that a lookup returns a plain
 * char, with U+FFFF standing in for an absent key.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.HashMap;

/**
 * Maps int keys to characters, such as pairs of characters to the character they compose into.
 * A key that is not in the map gives the missing value, which isMissing recognises.
 */
public final class GlyphMap
{
    /** The value for a key the map does not hold: U+FFFF, which is not a character. */
    private static final char MISSING = '\uFFFF';

    public static boolean isMissing(char value)
    {
        return value == MISSING;
    }

    public char get(int key)
    {
        Character value = map.get(key);
        // A key stored with the value U+FFFF also reads as missing here; containsKey is the only
        // way to tell it apart from a key that was never put.
        return value == null ? MISSING : value.charValue();
    }

    public void put(int key, char value)
    {
        map.put(key, value);
    }

    public boolean containsKey(int key)
    {
        return map.containsKey(key);
    }

    public int getCount()
    {
        return map.size();
    }

    private final HashMap<Integer, Character> map = new HashMap<Integer, Character>();
}
