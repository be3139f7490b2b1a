/*
 * Keeps two hash maps that add fills together: one from the case-folded name to its value, and one
 * from the value to the name as given. getValue looks up by name and getName by value, and neither
 * changes the maps. Since add never replaces an entry, the first pair for a name and the first
 * pair for a value stay for good.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.HashMap;
import java.util.Locale;

/**
 * A two-way table between names and int values, for keywords and enumeration names that stand
 * for codes. Several names may share a value; looking the value up gives the name added first
 * for it. A name added twice keeps its first value.
 * <p>
 * Names are matched without regard to case unless the table is made case-sensitive.
 */
public class FontTable
{
    /**
     * A table that matches names without regard to case.
     */
    public FontTable()
    {
        this(false);
    }

    public FontTable(boolean caseSensitive)
    {
        this.caseSensitive = caseSensitive;
    }

    /**
     * Adds the pair. A name already present keeps its value, and a value already present keeps
     * its name.
     */
    public void add(String name, int value)
    {
        // The folded name is the key, so in a case-insensitive table "Bold" and "BOLD" share one
        // entry, while the value map keeps the spelling as given.
        valuesByName.putIfAbsent(fold(name), value);
        // Adding ("bold", 1) and then ("strong", 1) leaves getName(1) as "bold", while
        // getValue("strong") still gives 1.
        namesByValue.putIfAbsent(value, name);
    }

    /**
     * Adds the pair, given value first.
     */
    public void add(int value, String name)
    {
        add(name, value);
    }

    /**
     * The value of name, or Integer.MIN_VALUE when the name is absent.
     */
    public int getValue(String name)
    {
        // Integer.MIN_VALUE marks absence here, so a name stored with that value cannot be told
        // apart from a missing one through this overload.
        return getValue(name, Integer.MIN_VALUE);
    }

    /**
     * The value of name, or defaultValue when the name is absent.
     */
    public int getValue(String name, int defaultValue)
    {
        // A null name returns the default before fold is reached.
        Integer value = name == null ? null : valuesByName.get(fold(name));
        return value == null ? defaultValue : value;
    }

    /**
     * The first name added for value, or null when the value is absent.
     */
    public String getName(int value)
    {
        return getName(value, null);
    }

    /**
     * The first name added for value, or defaultName when the value is absent.
     */
    public String getName(int value, String defaultName)
    {
        String name = namesByValue.get(value);
        return name == null ? defaultName : name;
    }

    private String fold(String name)
    {
        // Locale.ROOT makes folding the same under any default locale, so a key is folded
        // identically when added and when looked up.
        return caseSensitive ? name : name.toLowerCase(Locale.ROOT);
    }

    private final boolean caseSensitive;
    private final HashMap<String, Integer> valuesByName = new HashMap<String, Integer>();
    private final HashMap<Integer, String> namesByValue = new HashMap<Integer, String>();
}
