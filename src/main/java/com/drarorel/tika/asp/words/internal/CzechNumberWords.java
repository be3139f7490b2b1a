/*
 * Supplies Czech wording to the NumberWords base through overridden hooks. It provides unit, tens
 * and ordinal word tables, the words for thousand, million and milliard groups, hundreds built
 * from a count word plus a form of "sto", and a rule that narrows the base skip decision. The x
 * and y flags are accepted but not read here.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.ArrayList;

final class CzechNumberWords extends NumberWords {

    private static String[] cardinalUnits = { "jedna", "dva", "tři", "čtyři", "pět", "šest", "sedm", "osm", "devět", "deset", "jedenáct", "dvanáct", "třináct", "čtrnáct", "patnáct", "šestnáct", "sedmnáct", "osmnáct", "devatenáct" };

    private static String[] ordinalUnits = { "první", "druhý", "třetí", "čtvrtý", "pátý", "šestý", "sedmý", "osmý", "devátý", "desátý", "jedenáctý", "dvanáctý", "třináctý", "čtrnáctý", "patnáctý", "šestnáctý", "sedmnáctý", "osmnáctý", "devatenáctý" };

    /**
     * Indexed by num - 1, so the empty entry for one is never read: appendHundreds leaves out the
     * count word when num is 1 and z is off.
     */
    private static String[] genitiveUnits = { "", "dvou"/*2*/, "tří", "čtyř", "pěti"/*5*/, "šesti", "sedmi", "osmi", "devíti"/*9*/ };

    private static String[] cardinalTens = { "dvacet", "třicet", "čtyřicet", "padesát", "šedesát", "sedmdesát", "osmdesát", "devadesát" };

    private static String[] ordinalTens = { "dvacátý", "třicátý", "čtyřicátý", "padesátý", "šedesátý", "sedmdesátý", "osmdesátý", "devadesátý" };

    @Override
    protected final String[] getTensWords() {
        return cardinalTens;
    }

    @Override
    protected final String[] getOrdinalTensWords() {
        return ordinalTens;
    }

    @Override
    protected final String[] getUnitWords() {
        return cardinalUnits;
    }

    @Override
    protected final String[] getOrdinalUnitWords() {
        return ordinalUnits;
    }

    @Override
    protected final String getWordSeparator() {
        return " ";
    }

    @Override
    protected final String getOrdinalSuffix() {
        return "";
    }

    @Override
    final boolean isOrdinal() {
        return false;
    }

    @Override
    final String getConjunction() {
        return "a";
    }

    @Override
    final String getZeroWord(boolean formatted) {
        return (formatted ? "nula" : "nultý");
    }

    @Override
    protected final void appendUnitOnly(StringBuilder stringBuilder, int num,
            int index, boolean x, boolean y, boolean ordinal, boolean useStem,
            ArrayList<java.lang.Integer> list, int itemIndex) {
        boolean addSeparator = needsSeparator(useStem, index, ordinal);
        appendSeparated(stringBuilder, unitWord(num, useStem), true, addSeparator ? getSeparator() : "");
    }

    @Override
    protected final void appendTensOnly(StringBuilder stringBuilder, int num,
            int index, boolean x, boolean y, boolean ordinal, boolean useStem,
            ArrayList<java.lang.Integer> list, int itemIndex) {
        boolean addSeparator = needsSeparator(useStem, index, ordinal);
        appendPart(stringBuilder, tensWord(num, useStem), addSeparator);
    }

    /**
     * Tens and unit are joined by the separator, except in non-stem ordinals with a tens value of
     * 7 or 8, where they are written together with nothing between them.
     */
    @Override
    protected final void appendCompound(StringBuilder stringBuilder, int tens,
            int units, int index, boolean x, boolean y, boolean ordinal,
            boolean useStem, ArrayList<java.lang.Integer> list, int itemIndex) {
        
        boolean addSeparator = needsSeparator(useStem, index, ordinal);
        boolean omitSpace = !useStem && ordinal && (tens == 7 || tens == 8);
        String separator = omitSpace ? "" : getSeparator();
        appendSeparated(
            stringBuilder,
            tensWord(tens, useStem) + separator + unitWord(units, useStem),
            true,
            addSeparator ? getSeparator() : ""
        );
        
    }

    /**
     * False only for a stem form inside a later group (index not 0) of an ordinal; that word is
     * then appended with no separator.
     */
    private static boolean needsSeparator(boolean useStem, int index,
            boolean ordinal) {
        return !(useStem && (index != 0) && ordinal);
    }

    /**
     * Traces with z on and useStem off: num 2 gives "dvě" then "stě", num 3 gives the unit word
     * then "sta", and num 1 gives "sto" alone. With z off, num 5 gives "pěti" then "stý" with the
     * flag false, while num 1 gives "stý" alone with the flag true.
     */
    @Override
    final void appendHundreds(StringBuilder stringBuilder, int num, boolean x,
            boolean y, boolean ordinal, boolean useStem, boolean z,
            ArrayList<java.lang.Integer> list, int itemIndex) {
        
        if((num != 1) || (z && useStem))
            appendPart(stringBuilder, ordinalWord(num, z, useStem), true);

        boolean c = z ? !useStem : num == 1;
        appendPart(stringBuilder, stemPrefix(num, z, useStem), c);
    }

    private static String stemPrefix(int num, boolean z, boolean useStem) {
        if(z) {
        	if(useStem)
        		return "sto";
            switch(num) {
                case 1: return "sto";
                case 2: return "stě";
                case 3: return "sta";
                case 4: return "sta";
                default:
                    return "set";
            }
        }
        return "stý";
    }

    /**
     * Without z the count comes from genitiveUnits. With z it is the stem unit word, except that
     * two in non-stem form becomes "dvě".
     */
    private String ordinalWord(int num, boolean z, boolean useStem) {
        if(!z)
            return genitiveUnits[num - 1];
        return useStem || num != 2 ? unitWord(num, true) : "dvě";
    }

    /**
     * This can only turn a base skip into no skip. With flag set, the skip stands only when num is
     * not a whole hundred: 300 is kept and 310 is skipped. Without flag, endings 10, 70 and 80 are
     * kept, for example 170, while 125 is skipped.
     */
    @Override
    final boolean shouldSkip(boolean flag, int num,
            ArrayList<java.lang.Integer> list, int itemIndex) {
        
        if(super.shouldSkip(flag, num, list, itemIndex))
            if(flag)
                return num % 100 != 0;
            else
                switch(num % 100) {
                    case 10:
                    case 70:
                    case 80:
                        return false;
                    default:
                        return true;
                }
            
        return false;
    }

    /**
     * Index 1 gives "tisící" when z is off. When z is on it gives "tisíce" for 200, 300 and 400,
     * and for counts ending in 2 to 4 outside the teens, for example 3 and 23; 13, 5 and 500 give
     * "tisíc". The inner switch always returns, so case 1 never falls through. Index 2 and index 3
     * give fixed words, and any other index throws.
     */
    @Override
    final String formatGroup(int index, boolean z, int num,
            ArrayList<java.lang.Integer> list) {
        
        switch(index) {
            case 1:
                if(!z)
                    return "tisící";
                switch(num) {
                    case 200:
                    case 300:
                    case 400:
                        return "tisíce";
                    default:
                        int y = num % 100;
                        switch(num % 10) {
                            case 2:
                            case 3:
                            case 4:
                                if(y < 10 || y > 20)
                                    return "tisíce";
                                break;
                        }
                        return "tisíc";

                }
            case 2:
                return "miliónů";
            case 3:
                return "miliarda";
        }

        throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: thousandIndex");
    }

}
