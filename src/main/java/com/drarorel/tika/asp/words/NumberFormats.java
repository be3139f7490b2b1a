/*
 * Maps number format ids to names and back, and translates two other sets of codes into small ids.
 * The static block fills both maps through register and then builds nameIndex, so every lookup
 * relies on class initialization having run first. Name lookup ignores case, except for alphabetic
 * and roman, where the case of the first character picks between two ids.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import java.util.HashMap;

final class NumberFormats {

    /**
     * idToName keeps each name as given. nameToId is keyed on the upper-cased name and keeps the
     * first id registered, so ALPHABETIC (2) and alphabetic (3) share the key ALPHABETIC, which
     * stays 2; Roman (39) and roman (40) likewise leave ROMAN at 39.
     */
    private static void register(int id, String name) {
        NodeUtils.putValue(NumberFormats.idToName, id, name);
        if (!NumberFormats.nameToId.containsKey(name.toUpperCase())) {
            NodeUtils.putValue(NumberFormats.nameToId, name.toUpperCase(), id);
        }
    }

    /**
     * The registered ids run from 1 to 55; for any other id the result is whatever
     * NodeUtils.getValue yields for a missing key.
     */
    static String nameOf(int numberFormatId) {
        return NodeUtils.getValue(NumberFormats.idToName, numberFormatId);
    }

    /**
     * The two case-sensitive names are resolved through nameIndex first. Any other name is
     * upper-cased and looked up in nameToId, with 0 for an unknown name. For example, "roman"
     * gives 40, "Roman" gives 39, "rOMAN" gives 40 because only the first character is checked,
     * and "mergeformat" gives 54.
     */
    static int idOf(String typeName) {
        // "alphabetic" and "roman" have separate ids for the lower- and upper-case spelling
        switch (NumberFormats.nameIndex.indexOf(typeName.toLowerCase())) {
            case 0:
                return Character.isLowerCase(typeName.charAt(0)) ? 3 : 2;
            case 1:
                return Character.isLowerCase(typeName.charAt(0)) ? 40 : 39;
            default:
                return NodeUtils.getValueOrDefault(NumberFormats.nameToId, typeName.toUpperCase(), 0);
        }
    }

    /**
     * A code counts as mapped whenever mapCode returns anything but the 255 sentinel, so codes 4,
     * 8, 20 and 31, which map to 0, still count as mapped.
     */
    static boolean isMapped(int word6) {
        return mapCode(word6) != 255;
    }

    /**
     * Translates a word6 code into an id registered here. For example, 39 becomes 1 (AIUEO) and 12
     * becomes 39 (Roman). Every code from 1 to 48 has a case, and any code outside that range,
     * including 0 and negative codes, returns 255.
     */
    static int mapCode(int word6) {
        switch (word6) {
            case 4:
            case 8:
            case 20:
            case 31:
                return 0;
            case 1:
                return 20;
            case 2:
                return 3;
            case 3:
                return 4;
            case 5:
                return 48;
            case 6:
                return 46;
            case 7:
                return 57;
            case 9:
                return 6;
            case 10:
                return 37;
            case 11:
                return 38;
            case 12:
                return 39;
            case 13:
                return 25;
            case 14:
                return 18;
            case 15:
                return 14;
            case 16:
                return 10;
            case 17:
                return 11;
            case 18:
                return 16;
            case 19:
                return 17;
            case 21:
                return 24;
            case 22:
                return 26;
            case 23:
                return 27;
            case 24:
                return 28;
            case 25:
                return 29;
            case 26:
                return 45;
            case 27:
                return 47;
            case 28:
                return 8;
            case 29:
                return 51;
            case 30:
                return 52;
            case 32:
                return 50;
            case 33:
                return 21;
            case 34:
                return 41;
            case 35:
                return 42;
            case 36:
                return 43;
            case 37:
                return 5;
            case 38:
                return 7;
            case 39:
                return 1;
            case 40:
                return 2;
            case 41:
                return 15;
            case 42:
                return 54;
            case 43:
                return 55;
            case 44:
                return 53;
            case 45:
                return 56;
            case 46:
                return 30;
            case 47:
                return 31;
            case 48:
                return 32;
            default:
                return 255;
        }
    }

    /**
     * A legacy code of 15 gives 5, codes 49, 50, 51 and 52 give 3, 4, 2 and 1 respectively, and
     * every other code gives 0.
     */
    static int mapLegacyCode(int legacyCode) {
        switch (legacyCode) {
            case 15:
                return 5;
            case 49:
                return 3;
            case 50:
                return 4;
            case 51:
                return 2;
            case 52:
                return 1;
            default:
                return 0;
        }
    }

    static {
        // The maps are created here rather than at their declarations, and they must exist before
        // the first register call below.
        NumberFormats.idToName = new HashMap<Integer, String>();
        NumberFormats.nameToId = new HashMap<String, Integer>();
        register(1, "AIUEO");
        register(2, "ALPHABETIC");
        register(3, "alphabetic");
        register(4, "Arabic");
        register(5, "ARABICABJAD");
        register(6, "ARABICALPHA");
        register(7, "ArabicDash");
        register(8, "BAHTTEXT");
        register(9, "CardText");
        register(10, "CHINESENUM1");
        register(11, "CHINESENUM2");
        register(12, "CHINESENUM3");
        register(13, "CHOSUNG");
        register(14, "CIRCLENUM");
        register(15, "DBCHAR");
        register(16, "DBNUM1");
        register(17, "DBNUM2");
        register(18, "DBNUM3");
        register(19, "DBNUM4");
        register(20, "DollarText");
        register(21, "GANADA");
        register(22, "GB1");
        register(23, "GB2");
        register(24, "GB3");
        register(25, "GB4");
        register(26, "HEBREW1");
        register(27, "HEBREW2");
        register(28, "Hex");
        register(29, "HINDIARABIC");
        register(30, "HINDICARDTEXT");
        register(31, "HINDILETTER1");
        register(32, "HINDILETTER2");
        register(33, "IROHA");
        register(34, "KANJINUM1");
        register(35, "KANJINUM2");
        register(36, "KANJINUM3");
        register(37, "Ordinal");
        register(38, "OrdText");
        register(39, "Roman");
        register(40, "roman");
        register(41, "SBCHAR");
        register(42, "THAIARABIC");
        register(43, "THAICARDTEXT");
        register(44, "THAILETTER");
        register(45, "VIETCARDTEXT");
        register(46, "ZODIAC1");
        register(47, "ZODIAC2");
        register(48, "ZODIAC3");
        register(49, "Caps");
        register(50, "FirstCap");
        register(51, "Lower");
        register(52, "Upper");
        register(53, "CHARFORMAT");
        register(54, "MERGEFORMAT");
        register(55, "MERGEFORMATINET");
        // Built last. idOf depends on this order, in which alphabetic has index 0 and roman has
        // index 1.
        nameIndex = new KeywordTable("alphabetic", "roman");
    }

    private static final KeywordTable nameIndex;
    private static HashMap<Integer, String> idToName;
    private static HashMap<String, Integer> nameToId;
}
