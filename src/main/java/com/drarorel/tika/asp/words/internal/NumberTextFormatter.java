/*
 * Rounds to whole cents first, then writes the whole part through cardinal style 7 and the cents
 * as two digits over 100.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Writes an amount as the DollarText field format does: the whole part in English words and the
 * cents as a fraction of 100, "one hundred twenty-three and 45/100" for 123.45.
 */
public final class NumberTextFormatter
{
    private NumberTextFormatter()
    {
    }

    public static String toText(double value)
    {
        boolean negative = value < 0;
        // Rounding before the split turns 0.999 into 100 cents, so one and 00/100; the sign is set
        // aside and written as minus.
        long cents = Math.round(Math.abs(value) * 100.0);
        long whole = cents / 100;
        int fraction = (int) (cents % 100);
        String words = NumberFormatHelper.formatLongValue(whole, 7, false, 1033);
        String text = words + " and " + (fraction < 10 ? "0" : "") + fraction + "/100";
        return negative ? "minus " + text : text;
    }
}
