/*
 * Croatian word forms for the number-to-words converter. The base class drives the conversion and
 * calls these hooks to append units, tens, hundreds and scale words to a StringBuilder, while the
 * four string tables supply the cardinal and ordinal stems. Several forms depend on flags the base
 * class passes in, such as neuter, feminine and the chunk index. The thousands word also depends
 * on the numeric remainder of its chunk.
 */
package tika.words.internal;

import java.util.ArrayList;

final class CroatianNumberWords extends NumberToWordsConverter
{
    /**
     * The unit word depends on the chunk index as well as the gender flag, through unitWord.
     */
    @Override
    protected final void appendUnits(StringBuilder builder, int unitIndex, int hundredIndex, boolean isNeuter, boolean inTens, boolean lastChunk, boolean isFeminine, ArrayList<Integer> units, int chunkIndex) {
        appendWordWithSeparator(builder, this.unitWord(unitIndex, isNeuter, chunkIndex), true, this.getSeparator());
    }
    
    /**
     * The locative flag is passed as tensWord's third argument, so it decides whether the special
     * neuter form can apply.
     */
    @Override
    protected final void appendTens(StringBuilder builder, int tensIndex, int remainder, boolean isNeuter, boolean hasMore, boolean isLast, boolean locative, ArrayList<Integer> units, int chunkIndex) {
        appendWord(builder, this.tensWord(tensIndex, isNeuter, locative), true);
    }
    
    /**
     * Tens and unit are joined with the separator into one string before appending. The unit comes
     * straight from getUnitWord, so the chunk-dependent forms from unitWord do not apply after
     * tens.
     */
    @Override
    protected final void appendTensAndUnits(StringBuilder builder, int tensIndex, int unitIndex, int hundredIndex, boolean isNeuter, boolean inTens, boolean lastChunk, boolean isFeminine, ArrayList<Integer> units, int chunkIndex) {
        appendWordWithSeparator(builder, this.tensWord(tensIndex, isNeuter, isFeminine) + this.getSeparator() + this.getUnitWord(unitIndex, isNeuter), true, this.getSeparator());
    }
    
    /**
     * Only neuter forms outside chunk 0 are overridden, and only for units 1 and 2. Example: unit
     * 2, neuter, chunk 1 gives "dvije"; the same unit in chunk 0 falls back to getUnitWord(2,
     * true).
     */
    private String unitWord(final int unitIndex, final boolean isNeuter, final int chunkIndex) {
        if (isNeuter && chunkIndex != 0) {
            switch (unitIndex) {
                case 1: {
                    return "jedna";
                }
                case 2: {
                    return "dvije";
                }
            }
        }
        return this.getUnitWord(unitIndex, isNeuter);
    }
    
    /**
     * The special form is returned only for index 3 with neuter set and the third flag false;
     * every other combination uses getTensWord.
     */
    private String tensWord(final int index, final boolean isNeuter, final boolean spaces) {
        if (isNeuter && !spaces && index == 3) {
            return "tridest";
        }
        return this.getTensWord(index, isNeuter);
    }
    
    /**
     * For index 1 no number word is written, only the suffix, and appendWord's third argument is
     * true only in that case. Example: index 3 in the first chunk appends getUnitWord(3, true),
     * then "sto".
     */
    @Override
    final void appendHundreds(StringBuilder builder, int index, boolean feminine, boolean firstChunk, boolean lastChunk, boolean inTens, boolean isNeuter, ArrayList<Integer> units, int chunkIndex) {
        if (index != 1) {
            appendWord(builder, this.hundredsWord(index, feminine, firstChunk), true);
        }
        appendWord(builder, hundredsSuffix(feminine, firstChunk), index == 1);
    }
    
    /**
     * Index 2 always has a fixed form. Index 6 gets its own form only when feminine or in the
     * first chunk; otherwise it breaks out of the switch to the neuter unit word, like every other
     * index.
     */
    private String hundredsWord(final int index, final boolean feminine, final boolean firstChunk) {
        switch (index) {
            case 2: {
                return "dvje";
            }
            case 6: {
                if (feminine || firstChunk) {
                    return "\u0161e";
                }
                break;
            }
        }
        return this.getUnitWord(index, true);
    }
    
    /**
     * "sto" when feminine or in the first chunk, and "stoti" in all other cases.
     */
    private static String hundredsSuffix(final boolean feminine, final boolean firstChunk) {
        if (feminine || firstChunk) {
            return "sto";
        }
        return "stoti";
    }
    
    /**
     * Empty because ordinal endings are already part of the ordinal tables.
     */
    @Override
    protected final String getOrdinalSuffix() {
        return "";
    }
    
    /**
     * No connector word is inserted, even though getConnector still supplies "i".
     */
    @Override
    final boolean hasConnector() {
        return false;
    }
    
    @Override
    protected final String getEmpty() {
        return " ";
    }
    
    @Override
    final String getConnector() {
        return "i";
    }
    
    /**
     * Neuter gives the cardinal zero; otherwise the ordinal-style form is used.
     */
    @Override
    final String getZero(boolean isNeuter) {
        if (isNeuter) {
            return "nula";
        }
        return "nulti";
    }
    
    /**
     * Chunks 2 and 3 have fixed words, and any chunk other than 1, 2 or 3 throws. In chunk 1, a
     * non-neuter last group takes the ordinal form. Otherwise the form follows a unit derived from
     * the remainder: 300 gives 3, so "tisuće"; 12 stays 12, so "tisuća"; 21 gives 1, so "tisuću";
     * 0 gives 0, also "tisuću".
     */
    @Override
    final String getScaleWord(int chunkIndex, boolean isNeuter, int remainder, ArrayList<Integer> units) {
        switch (chunkIndex) {
            case 2: {
                return "milijun";
            }
            case 3: {
                return "milijarda";
            }
            default: {
                if (chunkIndex != 1) {
                    throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\nParameter name: thousandIndex");
                }
                if (!isNeuter && isLastGroup(units, chunkIndex)) {
                    return "tisu\u0107iti";
                }
                // The noun form follows the last digits of the preceding number; teens take the plural form.
                int unit = -1;
                if (remainder % 100 == 0) {
                    unit = remainder / 100;
                }
                else if ((remainder %= 100) >= 10 && remainder < 20) {
                    unit = remainder;
                }
                else {
                    unit = remainder % 10;
                }
                switch (unit) {
                    case 0:
                    case 1: {
                        return "tisu\u0107u";
                    }
                    case 2:
                    case 3:
                    case 4: {
                        return "tisu\u0107e";
                    }
                    default: {
                        return "tisu\u0107a";
                    }
                }
            }
        }
    }
    
    @Override
    protected final String[] getOrdinalWords() {
        return CroatianNumberWords.ordinalUnits;
    }
    
    @Override
    protected final String[] getCardinalWords() {
        return CroatianNumberWords.cardinalUnits;
    }
    
    /**
     * Returns the ordinal tens table, while getTensWordsAlt returns the cardinal one.
     */
    @Override
    protected final String[] getTensWords() {
        return CroatianNumberWords.ordinalTens;
    }
    
    @Override
    protected final String[] getTensWordsAlt() {
        return CroatianNumberWords.tens;
    }
    
    /**
     * Both unit tables hold 19 entries and both tens tables hold 8, and the two in each pair are
     * kept in the same order.
     */
    private static String[] cardinalUnits = { "jedan", "dva", "tri", "\u010detiri", "pet", "\u0161est", "sedam", "osam", "devet", "deset", "jedanaest", "dvanaest", "trinaest", "\u010detrnaest", "petnaest", "\u0161esnaest", "sedamnaest", "osamnaest", "devetnaest" };
    private static String[] ordinalUnits = { "prvi", "drugi", "tre\u0107i", "\u010detvrti", "peti", "\u0161esti", "sedmi", "osmi", "deveti", "deseti", "jedanaesti", "dvanaesti", "trinaesti", "\u010detrnaesti", "petnaesti", "\u0161esnaesti", "sedamnaesti", "osamnaesti", "devetnaesti" };
    private static String[] tens = { "dvadeset", "trideset", "\u010detrdeset", "pedeset", "\u0161ezdeset", "sedamdeset", "osamdeset", "devedeset" };
    private static String[] ordinalTens = { "dvadeseti", "trideseti", "\u010detrdeseti", "pedeseti", "\u0161ezdeseti", "sedamdeseti", "osamdeseti", "devedeseti" };
}
