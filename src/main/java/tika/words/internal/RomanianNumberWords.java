/*
 * Supplies Romanian words to the NumberWords base class. It provides tables for 1 to 19 and for
 * the tens 20 to 90, a space joiner, zero, the conjunction, the magnitude words and the genitive
 * prefix and suffix used for ordinals. The append methods turn one group value into a word and
 * hand it to appendWord. unitWord and specialWord pick irregular forms such as o, un, două, întâi
 * and optu before falling back to baseName. The language is reported as feminine.
 */
package tika.words.internal;

import java.util.ArrayList;

final class RomanianNumberWords extends NumberWords {
    private static String[] units = {"unu", "doi", "trei", "patru", "cinci", "\u0219ase", "\u0219apte", "opt", "nou\u0103", "zece", "unsprezece", "doisprezece", "treisprezece", "paisprezece", "cincisprezece", "\u0219aisprezece", "\u0219aptesprezece", "optsprezece", "nou\u0103sprezece"};
    private static String[] tens = {"dou\u0103zeci", "treizeci", "patruzeci", "cincizeci", "\u0219aizeci", "\u0219aptezeci", "optzeci", "nou\u0103zeci"};

    @Override
    protected final void appendCardinal(StringBuilder output, int value, int magnitudeIndex, boolean isMagnitude, boolean allZeros, boolean removeOne, boolean writeOption, ArrayList<Integer> options, int selectedOption) {
        // isMagnitude becomes unitWord's feminine flag, writeOption becomes isHundreds and
        // selectedOption becomes modIndex, so a positive selectedOption goes straight to
        // specialWord.
        String word = unitWord(value, isMagnitude, writeOption, selectedOption, allZeros);
        appendWord(output, word, true, getSeparator());
    }

    @Override
    protected final void appendUnit(StringBuilder output, int value, int magnitudeIndex, boolean allZeros, boolean removeOne, boolean isMagnitude, boolean writeOption, ArrayList<Integer> options, int selectedOption) {
        appendWord(output, unitName(value, allZeros), true);
    }

    @Override
    protected final void appendCompound(StringBuilder output, int tens, int units, int thousands, boolean allZerosTens, boolean allZerosUnits, boolean removeOne, boolean isHundreds, ArrayList<Integer> options, int selectedOption) {
        String tensWord = unitName(tens, allZerosTens);
        // The units word is built with modIndex 0 and allZeros true, so întâi is never chosen
        // here, while a units value of 8 outside hundreds becomes optu. The two words are joined
        // by și with a space on each side.
        String unitsWord = unitWord(units, allZerosTens, isHundreds, 0, true);
        appendWord(output, tensWord + " \u0219i " + unitsWord, true, getSeparator());
    }

    @Override
    protected final String leadingText() {
        return "";
    }

    @Override
    protected final String joiner() {
        return " ";
    }

    @Override
    final boolean isFeminine() {
        return true;
    }

    @Override
    final String conjunction() {
        return "\u015fi";
    }

    @Override
    final String zeroWord(boolean alone) {
        return "zero";
    }

    @Override
    final String thousandWord(int unitValue, boolean isPlural, int remainder, ArrayList<Integer> unitValues) {
        String word;
        switch (unitValue) {
            case 1:
                int tens = remainder % 100;
                // Picks the form from remainder % 100. A result of 1 gives "mie", 0 or 20 and
                // above gives "de mii", and 2 to 19 gives "mii". For example, 25 gives "de mii"
                // and 5 gives "mii".
                word = tens == 1 ? "mie" : tens == 0 || tens >= 20 ? "de mii" : "mii";
                break;
            case 2:
                word = "milion";
                break;
            case 3:
                word = "miliard";
                break;
            default:
                // Only magnitudes 1 to 3 have words, and any other unitValue throws. The million
                // and milliard forms ignore the plural flag and the remainder.
                throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: thousandIndex");
        }
        return word;
    }

    @Override
    final String prefixFor(long value, boolean hasHundreds) {
        // Genitive applies when there are no hundreds and value exceeds 1. For 5 this gives the
        // prefix al and suffix lea, and for 2000000 it gives al and ulea. A value of 1 uses the
        // base class forms.
        String prefix = usesGenitive(value, hasHundreds) ? "al " : super.prefixFor(value, hasHundreds);
        return prefix;
    }

    @Override
    final String suffixFor(long value, boolean hasHundreds) {
        String suffix;
        if (usesGenitive(value, hasHundreds)) {
            suffix = value < 1000000L ? "lea" : "ulea";
        }
        else {
            suffix = super.suffixFor(value, hasHundreds);
        }
        return suffix;
    }

    private static boolean usesGenitive(long value, boolean hasHundreds) {
        return !hasHundreds && value > 1L;
    }

    private String specialWord(int value, boolean feminine, int modIndex) {
        String word;
        switch (value) {
            case 1:
                // A modIndex below 2 gives o for one, and from 2 up it gives un. The feminine
                // argument reaches only baseName.
                word = modIndex < 2 ? "o" : "un";
                break;
            case 2:
                word = "dou\u0103";
                break;
            default:
                word = baseName(value, feminine);
                break;
        }
        return word;
    }

    private String unitWord(int value, boolean feminine, boolean isHundreds, int modIndex, boolean allZeros) {
        String word;
        // Order matters: a positive modIndex wins first, then întâi for a 1 outside hundreds when
        // allZeros is false, then optu for any 8 outside hundreds.
        if (modIndex > 0) {
            word = specialWord(value, feminine, modIndex);
        }
        else if (!isHundreds && value == 1 && !allZeros) {
            word = "\u00eent\u00e2i";
        }
        else if (!isHundreds && value == 8) {
            word = "optu";
        }
        else {
            word = baseName(value, feminine);
        }
        return word;
    }

    private static String ordinalSuffix(int unitValue) {
        return unitValue == 1 ? "sut\u0103" : "sute";
    }

    @Override
    final void appendOrdinal(StringBuilder output, int unitValue, boolean isMagnitude, boolean allZeros, boolean removeOne, boolean isHundreds, boolean writeOption, ArrayList<Integer> options, int selectedOption) {
        // specialWord with modIndex 0 makes 1 read o and 2 read două, so 1 gives o sută, while 3
        // gives its base name followed by sute.
        appendWord(output, specialWord(unitValue, true, 0), true);
        appendWord(output, ordinalSuffix(unitValue), true);
    }

    @Override
    protected final String[] unitWords() {
        return units;
    }

    @Override
    protected final String[] unitWordsAlt() {
        // The alternate tables return the same arrays as the main ones, so both forms give
        // identical words.
        return units;
    }

    @Override
    protected final String[] tensWords() {
        return tens;
    }

    @Override
    protected final String[] tensWordsAlt() {
        return tens;
    }
}
