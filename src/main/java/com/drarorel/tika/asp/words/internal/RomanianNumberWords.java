/*
 * Supplies Romanian number words to the NumberWords base class by overriding its hooks for units,
 * tens, compounds joined with "și", hundreds, and the thousand, million and billion groups.
 * Cardinal and ordinal unit lookups share one word table, and the two tens lookups share another.
 * formatLong and formatFraction return fixed fragments when no space is requested and the number
 * is above 1, and otherwise defer to the base class.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.ArrayList;

final class RomanianNumberWords extends NumberWords
{
    @Override
    protected final void appendNumber(final StringBuilder result, final int value, final int odd, final boolean appendSpace, final boolean startGroup, final boolean lessThanTwenty, final boolean isOrdinal, final ArrayList<Integer> groups, final int thousandIndex)
    {
        // Arguments map onto wordFor by position: thousandIndex fills its hundredIndex slot, so
        // any value above 0 selects scaleWord, isOrdinal fills atGroupStart, and startGroup fills
        // isLast.
        appendSeparated(result, this.wordFor(value, appendSpace, isOrdinal, thousandIndex, startGroup), true, this.getSeparator());
    }

    @Override
    protected final void appendTensOnly(final StringBuilder result, final int tens, final int odd, final boolean appendSpace, final boolean startGroup, final boolean lessThanTwenty, final boolean isOrdinal, final ArrayList<Integer> groups, final int thousandIndex)
    {
        // Tens alone are written as the tens word, with no unit or conjunction.
        appendPart(result, this.tensWord(tens, appendSpace), true);
    }

    @Override
    protected final void appendCompound(final StringBuilder result, final int tens, final int unit, final int hundredIndex, final boolean appendSpace, final boolean startGroup, final boolean lessThanTwenty, final boolean isOrdinal, final ArrayList<Integer> groups, final int thousandIndex)
    {
        // Builds the tens word, " și ", then the unit with hundredIndex 0 and isLast true, so the
        // unit is never "întâi"; a non-ordinal 8 becomes "optu".
        appendSeparated(result, this.tensWord(tens, appendSpace) + " \u0219i " + this.wordFor(unit, appendSpace, isOrdinal, 0, true), true, this.getSeparator());
    }

    private String wordFor(final int unit, final boolean feminine, final boolean atGroupStart, final int hundredIndex, final boolean isLast)
    {
        // Order of checks: a positive hundredIndex wins, then atGroupStart, then the special forms
        // for 1 and 8; every other case comes from unitWord.
        if (hundredIndex > 0)
        {
            return this.scaleWord(unit, feminine, hundredIndex);
        }
        if (atGroupStart)
        {
            return this.unitWord(unit, feminine);
        }
        // Reached only with atGroupStart false and hundredIndex 0 or below; appendNumber gets here
        // with a 1 when startGroup and isOrdinal are false.
        if (unit == 1 && !isLast)
        {
            return "\u00eent\u00e2i";
        }
        if (unit == 8)
        {
            return "optu";
        }
        return this.unitWord(unit, feminine);
    }

    private String scaleWord(final int unit, final boolean feminine, final int hundredIndex)
    {
        switch (unit)
        {
            case 1:
            {
                // For 1, hundredIndex 0 or 1 gives "o" and 2 or more gives "un"; appendHundreds
                // always passes 0, so a single hundred reads "o sută".
                if (hundredIndex < 2)
                {
                    return "o";
                }
                return "un";
            }
            case 2:
            {
                return "dou\u0103";
            }
            default:
            {
                return this.unitWord(unit, feminine);
            }
        }
    }

    @Override
    final void appendHundreds(final StringBuilder out, final int h1, final boolean odd, final boolean appendSpace, final boolean startGroup, final boolean lessThanTwenty, final boolean isOrdinal, final ArrayList<Integer> groups, final int thousandIndex)
    {
        // Writes the count, then "sută" or "sute": 1 gives "o sută", 2 gives "două sute", and 3 or
        // more take unitWord with feminine set before "sute".
        appendPart(out, this.scaleWord(h1, true, 0), true);
        appendPart(out, pluralSuffix(h1), true);
    }

    private static String pluralSuffix(final int hundreds)
    {
        if (hundreds == 1)
        {
            return "sut\u0103";
        }
        return "sute";
    }

    @Override
    protected final String getOrdinalSuffix()
    {
        return "";
    }

    @Override
    protected final String getCompoundSeparator()
    {
        return " ";
    }

    @Override
    final boolean isOrdinal()
    {
        return true;
    }

    @Override
    final String getConjunction()
    {
        return "\u015fi";
    }

    @Override
    final String getZeroWord(final boolean appendSpace)
    {
        return "zero";
    }

    @Override
    final String formatGroup(final int groupValue, final boolean appendSpace, final int thousandIndex, final ArrayList<Integer> groups)
    {
        // Only values 1 to 3 are handled, and others throw. For 1, thousandIndex mod 100 decides:
        // 1 gives "mie", 2 to 19 give "mii", and 0 or 20 and up give "de mii". So 105 gives
        // "mii" and 120 gives "de mii".
        switch (groupValue)
        {
            case 1:
            {
                final int mod100 = thousandIndex % 100;
                if (mod100 != 1)
                {
                    if (mod100 == 0 || mod100 >= 20)
                    {
                        return "de mii";
                    }
                    return "mii";
                }
                return "mie";
            }
            case 2:
            {
                return "milion";
            }
            case 3:
            {
                return "miliard";
            }
            default:
            {
                throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: thousandIndex");
            }
        }
    }

    @Override
    final String formatLong(final long number, final boolean appendSpace)
    {
        // With appendSpace false and a number above 1 the result is just "al " and the base
        // formatting is skipped; 1, 0 and negative numbers go to the base class.
        if (usesAlPrefix(number, appendSpace))
        {
            return "al ";
        }
        return super.formatLong(number, appendSpace);
    }

    @Override
    final String formatFraction(final long fractionalValue, final boolean appendSpace)
    {
        if (usesAlPrefix(fractionalValue, appendSpace))
        {
            // Example with appendSpace false: 5 gives "lea" and 2000000 gives "ulea"; the switch
            // point is 1000000, which already takes "ulea".
            if (fractionalValue < 1000000L)
            {
                return "lea";
            }
            return "ulea";
        }
        else
        {
            return super.formatFraction(fractionalValue, appendSpace);
        }
    }

    private static boolean usesAlPrefix(final long number, final boolean appendSpace)
    {
        return !appendSpace && number > 1L;
    }

    /**
     * Ordinal and cardinal unit lookups return the same table, and the two tens lookups below do
     * the same with their table.
     */
    @Override
    protected final String[] getOrdinalUnitWords()
    {
        return ordinalWords;
    }

    @Override
    protected final String[] getUnitWords()
    {
        return ordinalWords;
    }

    @Override
    protected final String[] getOrdinalTensWords()
    {
        return tensWords;
    }

    @Override
    protected final String[] getTensWords()
    {
        return tensWords;
    }

    /**
     * Words for one through nineteen, in order.
     */
    private static String[] ordinalWords = new String[]
            {
                    "unu",
                    "doi",
                    "trei",
                    "patru",
                    "cinci",
                    "\u0219ase",
                    "\u0219apte",
                    "opt",
                    "nou\u0103",
                    "zece",
                    "unsprezece",
                    "doisprezece",
                    "treisprezece",
                    "paisprezece",
                    "cincisprezece",
                    "\u0219aisprezece",
                    "\u0219aptesprezece",
                    "optsprezece",
                    "nou\u0103sprezece"
            };

    /**
     * Words for twenty through ninety by tens, eight entries in order.
     */
    private static String[] tensWords = new String[]
            {
                    "dou\u0103zeci",
                    "treizeci",
                    "patruzeci",
                    "cincizeci",
                    "\u0219aizeci",
                    "\u0219aptezeci",
                    "optzeci",
                    "nou\u0103zeci"
            };
}
