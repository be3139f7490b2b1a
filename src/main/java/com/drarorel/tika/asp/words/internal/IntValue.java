/*
 * Pairs an operand's text with its parsed int and a validity flag, built only through parse so the
 * three always agree.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * The operand of a field switch read as a whole number: the text as written and the number it
 * gives, if it gives one.
 */
public final class IntValue
{
    private IntValue(String text, int value, boolean valid)
    {
        this.text = text;
        this.value = value;
        this.valid = valid;
    }

    /**
     * Reads the operand as an invariant integer; a missing operand or one that is not a number
     * gives an invalid value.
     */
    public static IntValue parse(String text)
    {
        // A null operand, or Integer.MIN_VALUE coming back from IntParser.parseInt, counts as no
        // number; the text is trimmed first, so " 12 " gives 12.
        int value = text == null ? Integer.MIN_VALUE : IntParser.parseInt(text.trim());
        boolean valid = value != Integer.MIN_VALUE;
        // An invalid operand stores 0, which getIntValue hands back, while getInt puts the
        // caller's default in its place.
        return new IntValue(text, valid ? value : 0, valid);
    }

    /**
     * The number, 0 when the operand is not one.
     */
    public int getIntValue()
    {
        return value;
    }

    /**
     * The number, or the default when the operand is not one.
     */
    public int getInt(int defaultValue)
    {
        return valid ? value : defaultValue;
    }

    public boolean isValid()
    {
        return valid;
    }

    /**
     * The operand as written; null when the switch has none.
     */
    public String getText()
    {
        return text;
    }

    @Override
    public String toString()
    {
        return text == null ? "" : text;
    }

    private final String text;
    private final int value;
    private final boolean valid;
}
