/*
 * Spells numbers in Czech by overriding NumberWords hooks. The append methods add the ones, tens,
 * compound and hundreds words for a triad, choosing separators and forms from the plural and
 * neuter flags. getThousandWord picks the scale word from the count, and hasFormFor rejects values
 * with no form.
 */
package tika.words.internal;

import java.util.ArrayList;

final class CzechNumberWords extends NumberWords
{
    @Override
    protected final void appendUnit(final StringBuilder builder, final int ones, final int triad, final boolean ordinal, final boolean feminine, final boolean neuter, final boolean plural, final ArrayList<Integer> triads, final int index) {
        // isSeparatorNeeded, given neuter as its third argument, is false only when plural is
        // true, triad is nonzero and neuter is true; then an empty string is passed instead of
        // getSeparator().
        final boolean needSep = isSeparatorNeeded(plural, triad, neuter);
        appendText(builder, this.getOnesWord(ones, plural), true, needSep ? this.getSeparator() : "");
    }
    
    @Override
    protected final void appendTens(final StringBuilder builder, final int tens, final int triad, final boolean ordinal, final boolean feminine, final boolean neuter, final boolean plural, final ArrayList<Integer> triads, final int index) {
        final boolean needSep = isSeparatorNeeded(plural, triad, neuter);
        appendText(builder, this.getTensWord(tens, plural), needSep);
    }
    
    @Override
    protected final void appendCompound(final StringBuilder builder, final int tens, final int ones, final int triad, final boolean ordinal, final boolean feminine, final boolean neuter, final boolean plural, final ArrayList<Integer> triads, final int index) {
        final boolean needSep = isSeparatorNeeded(plural, triad, neuter);
        // Tens and ones are joined without a separator only when plural is false, neuter is true
        // and tens is 7 or 8.
        final String sep = plural || !neuter || tens != 7 && tens != 8 ? this.getSeparator() : "";
        appendText(builder, this.getTensWord(tens, plural) + sep + this.getOnesWord(ones, plural), true, needSep ? this.getSeparator() : "");
    }
    
    private static boolean isSeparatorNeeded(final boolean plural, final int triad, final boolean ordinal) {
        return !plural || triad == 0 || !ordinal;
    }
    
    @Override
    final void appendStem(final StringBuilder builder, final int stem, final boolean ordinal, final boolean feminine, final boolean interior, final boolean neuter, final boolean plural, final ArrayList<Integer> triads, final int index) {
        // The count word before the hundred is skipped only for stem 1 unless plural and neuter
        // are both set.
        if (stem != 1 || plural && neuter) {
            appendText(builder, genitiveOf(stem, plural, neuter), true);
        }
        final boolean isFirst = plural ? (!neuter) : (stem == 1);
        appendText(builder, hundredWord(stem, plural, neuter), isFirst);
    }
    
    /**
     * compound false gives "stý", triple true gives "sto"; otherwise the count decides: 2 gives
     * "stě", 3 or 4 give "sta", 5 and up give "set".
     */
    private static String hundredWord(final int triad, final boolean compound, final boolean triple) {
        if (!compound) {
            return "stý";
        }
        if (triple) {
            return "sto";
        }
        switch (triad) {
            case 1: {
                return "sto";
            }
            case 2: {
                return "stě";
            }
            case 3:
            case 4: {
                return "sta";
            }
            default: {
                return "set";
            }
        }
    }
    
    /**
     * Without compound, genitiveOnesWords is indexed by triad minus one, so triad must be 1 to 9;
     * for example 3 gives "tří". appendStem never sends stem 1 down this path.
     */
    private String genitiveOf(final int triad, final boolean compound, final boolean triple) {
        if (!compound) {
            return CzechNumberWords.genitiveOnesWords[triad - 1];
        }
        if (!triple && triad == 2) {
            return "dvě";
        }
        return this.getOnesWord(triad, true);
    }
    
    @Override
    final boolean hasFormFor(final boolean ordinal, final int n, final ArrayList<Integer> triads, final int index) {
        if (!super.hasFormFor(ordinal, n, triads, index)) {
            return false;
        }
        // Ordinals have no form for whole hundreds, so 300 returns false.
        if (ordinal) {
            return n % 100 != 0;
        }
        // Cardinals ending in 10, 70 or 80 have no form: 170 returns false, 171 returns true.
        switch (n % 100) {
            case 10:
            case 70:
            case 80: {
                return false;
            }
            default: {
                return true;
            }
        }
    }
    
    @Override
    protected final String getPrefix() {
        return "";
    }
    
    @Override
    final boolean isFeminine() {
        return false;
    }
    
    @Override
    final String getSuffix() {
        return "a";
    }
    
    @Override
    final String getZeroWord(final boolean ordinal) {
        return ordinal ? "nula" : "nultý";
    }
    
    @Override
    final String getThousandWord(final int thousandIndex, final boolean ordinal, final int thousands, final ArrayList<Integer> triads) {
        // Index 1 returns from inside its case in every branch, so it never falls into case 2;
        // indexes outside 1 to 3 throw.
        switch (thousandIndex) {
            case 1: {
                if (!ordinal) {
                    return "tisící";
                }
                // 200, 300 and 400 need explicit cases because their last digit, 0, would send
                // them to "tisíc" below.
                switch (thousands) {
                    case 200:
                    case 300:
                    case 400: {
                        return "tisíce";
                    }
                    default: {
                        final int triad = thousands % 100;
                        // Counts ending in 2, 3 or 4 take "tisíce" unless the last two digits are
                        // 10 to 20: 23 gives "tisíce", 12 gives "tisíc", 5 gives "tisíc".
                        switch (thousands % 10) {
                            case 2:
                            case 3:
                            case 4: {
                                if (triad >= 10 && triad <= 20) {
                                    break;
                                }
                                return "tisíce";
                            }
                        }
                        return "tisíc";
                    }
                }
            }
            case 2: {
                return "miliónů";
            }
            case 3: {
                return "miliarda";
            }
            default: {
                throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: thousandIndex");
            }
        }
    }
    
    @Override
    protected final String[] getOnes() {
        return CzechNumberWords.ordinalOnesWords;
    }
    
    @Override
    protected final String[] getOrdinalOnes() {
        return CzechNumberWords.onesWords;
    }
    
    @Override
    protected final String[] getOrdinalTens() {
        return CzechNumberWords.ordinalTensWords;
    }
    
    @Override
    protected final String[] getTens() {
        return CzechNumberWords.tensWords;
    }
    
    @Override
    protected final String getSeparator3() {
        return " ";
    }
    
    private static String[] onesWords;
    private static String[] ordinalOnesWords;
    private static String[] genitiveOnesWords;
    private static String[] tensWords;
    private static String[] ordinalTensWords;
    
    static {
        // onesWords and ordinalOnesWords hold 19 entries each, genitiveOnesWords 9, the two tens
        // tables 8 each.
        CzechNumberWords.onesWords = new String[] { "jedna", "dva", "tři", "čtyři", "pět", "šest", "sedm", "osm", "devět", "deset", "jedenáct", "dvanáct", "třináct", "čtrnáct", "patnáct", "šestnáct", "sedmnáct", "osmnáct", "devatenáct" };
        CzechNumberWords.ordinalOnesWords = new String[] { "první", "druhý", "třetí", "čtvrtý", "pátý", "šestý", "sedmý", "osmý", "devátý", "desátý", "jedenáctý", "dvanáctý", "třináctý", "čtrnáctý", "patnáctý", "šestnáctý", "sedmnáctý", "osmnáctý", "devatenáctý" };
        CzechNumberWords.genitiveOnesWords = new String[] { "", "dvou", "tří", "čtyř", "pěti", "šesti", "sedmi", "osmi", "devíti" };
        CzechNumberWords.tensWords = new String[] { "dvacet", "třicet", "čtyřicet", "padesát", "šedesát", "sedmdesát", "osmdesát", "devadesát" };
        CzechNumberWords.ordinalTensWords = new String[] { "dvacátý", "třicátý", "čtyřicátý", "padesátý", "šedesátý", "sedmdesátý", "osmdesátý", "devadesátý" };
    }
}
