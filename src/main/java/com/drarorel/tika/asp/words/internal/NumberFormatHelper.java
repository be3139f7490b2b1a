/*
 * Number text is built by formatLongValue, which picks a private converter by style code;
 * formatInteger only widens to long and delegates. The converters share nothing but constant
 * tables. Roman, letters and Chicago fall back to plain digits for values they cannot show, such
 * as zero or negatives. For indexes from 0 up, parseStyleName undoes getStyleName.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Formats numbers in the number styles of list labels, page numbers and fields, by style code:
 * 0 none, 1 arabic, 2 upper and 3 lower roman, 4 upper and 5 lower letter, 6 ordinal (1st), 7
 * cardinal text (one), 8 ordinal text (first), 9 hexadecimal, 10 Chicago manual (*, †, ‡, §), 23
 * arabic with a leading zero below 10, 24 to 26 zero padded to 3, 4 and 5 digits. Text styles are
 * written in English whatever the language; other codes write arabic digits. Also converts
 * spreadsheet column names (A, B, ..., Z, AA, ...) to and from zero-based indexes.
 */
public final class NumberFormatHelper
{
    private NumberFormatHelper()
    {
    }

    public static String formatInteger(int value, int styleCode, boolean upperCase, int langId)
    {
        return formatLongValue(value, styleCode, upperCase, langId);
    }

    /**
     * Only styles 7, 8 and 9 heed upperCase; for roman and letters the case comes from the style
     * code, so style 2 with upperCase false still gives MCM.
     */
    public static String formatLongValue(long value, int styleCode, boolean upperCase, int langId)
    {
        String text;
        switch (styleCode)
        {
            case 0:
                return "";
            case 2:
                return toRoman(value, true);
            case 3:
                return toRoman(value, false);
            case 4:
                return toLetters(value, true);
            case 5:
                return toLetters(value, false);
            case 6:
                // Digits plus an English suffix: 22 gives 22nd, 113 gives 113th, -1 gives -1st.
                return value + ordinalSuffix(value);
            case 7:
                text = toCardinalText(value);
                break;
            case 8:
                text = toOrdinalText(value);
                break;
            case 9:
                // toHexString writes negatives as their 64-bit two's complement, so -1 gives
                // FFFFFFFFFFFFFFFF.
                text = Long.toHexString(value).toUpperCase();
                return upperCase ? text : text.toLowerCase();
            case 10:
                return toChicago(value);
            case 23:
                return padded(value, 2);
            case 24:
                return padded(value, 3);
            case 25:
                return padded(value, 4);
            case 26:
                return padded(value, 5);
            default:
                return Long.toString(value);
        }
        return upperCase ? text.toUpperCase() : text;
    }

    /** A spreadsheet column name as a zero-based index: "A" gives 0, "Z" 25, "AA" 26; -1 for no letters. */
    public static int parseStyleName(String name)
    {
        if (name == null || name.isEmpty())
            return -1;
        int index = 0;
        for (int i = 0; i < name.length(); i++)
        {
            // Lower-case letters count the same, so "ab" gives 27 just like "AB".
            char c = Character.toUpperCase(name.charAt(i));
            if (c < 'A' || c > 'Z')
                return -1;
            // Bijective base 26 with A counting as 1: "AB" gives 1, then 1 * 26 + 2 = 28, and the
            // final minus one makes it 27.
            index = index * 26 + (c - 'A' + 1);
        }
        return index - 1;
    }

    /** The spreadsheet column name of a zero-based index: 0 gives "A", 26 "AA"; null for a negative index. */
    public static String getStyleName(int index)
    {
        if (index < 0)
            return null;
        StringBuilder sb = new StringBuilder();
        int n = index + 1;
        while (n > 0)
        {
            // Decrementing before each digit makes Z the last digit of a round instead of a zero:
            // 27 gives n = 28, then 27 % 26 = 1 for B and 27 / 26 = 1, then 0 for A, so "AB".
            n--;
            sb.insert(0, (char) ('A' + n % 26));
            n /= 26;
        }
        return sb.toString();
    }

    private static String padded(long value, int digits)
    {
        // Digits are padded but never cut: with 3 digits, 7 gives 007, -7 gives -007 and 12345
        // stays 12345.
        String text = Long.toString(Math.abs(value));
        StringBuilder sb = new StringBuilder();
        if (value < 0)
            sb.append('-');
        for (int i = text.length(); i < digits; i++)
            sb.append('0');
        return sb.append(text).toString();
    }

    private static final int[] ROMAN_VALUES = {1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1};
    private static final String[] ROMAN_DIGITS = {"M", "CM", "D", "CD", "C", "XC", "L", "XL", "X", "IX", "V", "IV", "I"};

    /** Roman numerals; zero, negative numbers and numbers above 32767 are written in arabic digits. */
    private static String toRoman(long value, boolean upperCase)
    {
        if (value <= 0 || value > 32767)
            return Long.toString(value);
        StringBuilder sb = new StringBuilder();
        long rest = value;
        // Greedy over the table, largest value first: 1994 takes M, CM, XC and IV, giving MCMXCIV.
        for (int i = 0; i < ROMAN_VALUES.length; i++)
        {
            while (rest >= ROMAN_VALUES[i])
            {
                sb.append(ROMAN_DIGITS[i]);
                rest -= ROMAN_VALUES[i];
            }
        }
        return upperCase ? sb.toString() : sb.toString().toLowerCase();
    }

    /** Letters as list labels repeat them: 1 a, 26 z, 27 aa, 53 aaa. Zero and below give arabic digits. */
    private static String toLetters(long value, boolean upperCase)
    {
        if (value <= 0)
            return Long.toString(value);
        // The letter cycles every 26 and gains one copy per round: 28 gives 27 % 26 = 1 for b and
        // 27 / 26 + 1 = 2 copies, so bb; copies are capped at 255.
        char letter = (char) ((upperCase ? 'A' : 'a') + (int) ((value - 1) % 26));
        int count = (int) Math.min((value - 1) / 26 + 1, 255);
        StringBuilder sb = new StringBuilder(count);
        for (int i = 0; i < count; i++)
            sb.append(letter);
        return sb.toString();
    }

    private static final String[] CHICAGO = {"*", "\u2020", "\u2021", "\u00a7"};

    /** Chicago manual symbols, doubled, tripled ... after each round: *, †, ‡, §, **, ††, ... */
    private static String toChicago(long value)
    {
        if (value <= 0)
            return Long.toString(value);
        // Same scheme over four symbols: 6 picks index 5 % 4 = 1, a dagger, and 5 / 4 + 1 = 2
        // copies.
        String symbol = CHICAGO[(int) ((value - 1) % 4)];
        int count = (int) Math.min((value - 1) / 4 + 1, 255);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++)
            sb.append(symbol);
        return sb.toString();
    }

    private static String ordinalSuffix(long value)
    {
        long n = Math.abs(value);
        // Eleven to thirteen in each hundred take th, so 112 gives 112th while 121 gives 121st.
        if (n % 100 >= 11 && n % 100 <= 13)
            return "th";
        switch ((int) (n % 10))
        {
            case 1:
                return "st";
            case 2:
                return "nd";
            case 3:
                return "rd";
            default:
                return "th";
        }
    }

    private static final String[] ONES = {"zero", "one", "two", "three", "four", "five", "six", "seven", "eight",
            "nine", "ten", "eleven", "twelve", "thirteen", "fourteen", "fifteen", "sixteen", "seventeen", "eighteen",
            "nineteen"};
    private static final String[] TENS = {"", "", "twenty", "thirty", "forty", "fifty", "sixty", "seventy", "eighty",
            "ninety"};
    private static final String[] SCALES = {"", "thousand", "million", "billion", "trillion", "quadrillion",
            "quintillion"};

    /** The number in English words: 42 gives "forty-two", 1001 "one thousand one". */
    private static String toCardinalText(long value)
    {
        if (value == 0)
            return ONES[0];
        // Negating Long.MIN_VALUE overflows back to itself and would recurse forever, so the words
        // of Long.MAX_VALUE are written after minus instead.
        if (value < 0)
            return "minus " + toCardinalText(value == Long.MIN_VALUE ? Long.MAX_VALUE : -value);
        StringBuilder sb = new StringBuilder();
        int scale = 0;
        long rest = value;
        while (rest > 0)
        {
            // Groups of three digits are taken from the lowest and each is inserted in front; zero
            // groups are skipped, so 1001 gives one, then one thousand one, and 1000000 gives just
            // one million. Seven groups reach quintillion, which covers every long.
            int group = (int) (rest % 1000);
            if (group != 0)
            {
                String words = belowThousand(group) + (scale > 0 ? " " + SCALES[scale] : "");
                // A space goes after the new words only when later groups already exist, so the
                // result has no trailing space.
                sb.insert(0, sb.length() > 0 ? words + " " : words);
            }
            rest /= 1000;
            scale++;
        }
        return sb.toString();
    }

    private static String belowThousand(int value)
    {
        StringBuilder sb = new StringBuilder();
        if (value >= 100)
        {
            sb.append(ONES[value / 100]).append(" hundred");
            value %= 100;
            // Keeps 100 as one hundred with no trailing space; 305 becomes three hundred five.
            if (value != 0)
                sb.append(' ');
        }
        if (value >= 20)
        {
            sb.append(TENS[value / 10]);
            if (value % 10 != 0)
                sb.append('-').append(ONES[value % 10]);
        }
        else if (value > 0 || sb.length() == 0)
        {
            // ONES covers 1 to 19; the empty-builder test writes zero only for 0 alone, never
            // after a hundreds word.
            sb.append(ONES[value]);
        }
        return sb.toString();
    }

    /** The number in English ordinal words: 1 gives "first", 42 "forty-second". */
    private static String toOrdinalText(long value)
    {
        String cardinal = toCardinalText(value);
        // Only the final word changes, split after the last space or hyphen: forty-two gives head
        // forty- and last two, so forty-second; twenty gives twentieth and one hundred gives one
        // hundredth.
        int split = Math.max(cardinal.lastIndexOf(' '), cardinal.lastIndexOf('-')) + 1;
        String head = cardinal.substring(0, split);
        String last = cardinal.substring(split);
        switch (last)
        {
            case "one":
                return head + "first";
            case "two":
                return head + "second";
            case "three":
                return head + "third";
            case "five":
                return head + "fifth";
            case "eight":
                return head + "eighth";
            case "nine":
                return head + "ninth";
            case "twelve":
                return head + "twelfth";
            default:
                if (last.endsWith("y"))
                    return head + last.substring(0, last.length() - 1) + "ieth";
                return head + last + "th";
        }
    }
}
