/*
 * Holds an inclusive range of single digits, 1 to 9 by default, that parseRange can replace from
 * text and isInRange tests against.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IntParser;
import com.drarorel.tika.asp.words.internal.RegexMatcher;
import com.drarorel.tika.asp.words.internal.RegexPattern;
import com.drarorel.tika.asp.words.internal.StringUtil2;

final class DigitRange
{
    /**
     * Matches exactly two single digits separated by at least one non-digit, with optional
     * non-digits around them. Example: "1-3" yields 1 and 3, while "12-3" does not match.
     */
    private static RegexPattern rangePattern = new RegexPattern(
            "\\A\\D*(\\d)" + "\\D+(\\d)" + "\\D*\\z", 0);
    static DigitRange defaultRange = new DigitRange(1, 9);
    private int minDigit;
    private int maxDigit;

    DigitRange()
    {
        this.minDigit = 1;
        this.maxDigit = 9;
    }

    private DigitRange(int min, int max)
    {
        this.minDigit = 1;
        this.maxDigit = 9;
    }

    final boolean parseRange(String s)
    {
        if (!StringUtil2.isNotEmpty(s))
        {
            return false;
        }
        RegexMatcher m = rangePattern.match(s);
        if (!m.isFound())
        {
            return false;
        }
        int min = IntParser.parseDigit(m.getGroups().getGroup(1).getValue());
        int max = IntParser.parseDigit(m.getGroups().getGroup(2).getValue());

        // A reversed range such as "5-2" is rejected, and the current bounds stay unchanged.
        if (min > max)
        {
            return false;
        }

        // 0 is rejected here, so "0-4" fails.
        if (!isValidDigit(min) || !isValidDigit(max))
        {
            return false;
        }
        this.minDigit = min;
        this.maxDigit = max;
        return true;
    }

    final void resetRange()
    {
        // With the minimum above the maximum, isInRange returns false for every digit until
        // parseRange succeeds.
        this.minDigit = 9;
        this.maxDigit = 1;
    }

    final boolean isInRange(int digit)
    {
        return this.minDigit <= digit && digit <= this.maxDigit;
    }

    static boolean isValidDigit(int digit)
    {
        return digit > 0 && digit <= 9;
    }
}
