/*
 * Two-way registry between numeric format ids and format switch names, filled once by the static
 * block. nameOf looks up by id, and idOf by name. Names are matched without regard to case, except
 * for the two alias pairs whose case picks the id. mapCode translates ids into a second code set,
 * using 255 for no mapping. mapAlternate gives a separate small code for a handful of ids.
 */
package tika.words;

import tika.words.internal.KeywordTable;
import tika.words.internal.LangUtil;

import java.util.HashMap;
import java.util.Map;

final class NumberFormats2 {
    private static void register(int id, String str) {
        LangUtil.put(namesById, Integer.valueOf(id), str);
        // Only the first id registered under an uppercase name is kept. Registering "alphabetic"
        // (3) leaves ALPHABETIC mapped to 2, and "roman" (40) leaves ROMAN mapped to 39; the alias
        // branch of idOf recovers 3 and 40.
        if (idsByName.containsKey(str.toUpperCase())) {
            return;
        }
        LangUtil.put(idsByName, str.toUpperCase(), Integer.valueOf(id));
    }

    static String nameOf(int formatId) {
        return (String) LangUtil.get((Map) namesById, (Object) Integer.valueOf(formatId));
    }

    static int idOf(String name) {
        // Case 0 matches the first keyword in the alias table ("alphabetic") and case 1 the second
        // ("roman"), in the order they are listed when the table is built. The first character's
        // case then decides the id: "roman" gives 40 and "Roman" or "ROMAN" gives 39.
        switch (aliases.indexOf(name.toLowerCase())) {
            case 0:
                return Character.isLowerCase(name.charAt(0)) ? 3 : 2;
            case 1:
                return Character.isLowerCase(name.charAt(0)) ? 40 : 39;
            default:
                // Other names go through the uppercase map, so "hex" and "HEX" both give 28, and
                // an unregistered name gives 0.
                return LangUtil.getOrDefault(idsByName, name.toUpperCase(), Integer.valueOf(0)).intValue();
        }
    }

    static boolean isMapped(int i) {
        // Only 255 counts as unmapped, so ids that map to 0, such as 4 (Arabic), are still
        // reported as mapped.
        return mapCode(i) != 255;
    }

    /**
     * Defined for ids 1 to 48. For example, 39 (Roman) gives 1 and 40 (roman) gives 2. Several ids
     * share the result 0: 4, 8, 20 and 31.
     */
    static int mapCode(int i) {
        int n;
        switch (i) {
            case 1:
                n = 20;
                break;
            case 2:
                n = 3;
                break;
            case 3:
                n = 4;
                break;
            case 4:
                n = 0;
                break;
            case 5:
                n = 48;
                break;
            case 6:
                n = 46;
                break;
            case 7:
                n = 57;
                break;
            case 8:
                n = 0;
                break;
            case 9:
                n = 6;
                break;
            case 10:
                n = 37;
                break;
            case 11:
                n = 38;
                break;
            case 12:
                n = 39;
                break;
            case 13:
                n = 25;
                break;
            case 14:
                n = 18;
                break;
            case 15:
                n = 14;
                break;
            case 16:
                n = 10;
                break;
            case 17:
                n = 11;
                break;
            case 18:
                n = 16;
                break;
            case 19:
                n = 17;
                break;
            case 20:
                n = 0;
                break;
            case 21:
                n = 24;
                break;
            case 22:
                n = 26;
                break;
            case 23:
                n = 27;
                break;
            case 24:
                n = 28;
                break;
            case 25:
                n = 29;
                break;
            case 26:
                n = 45;
                break;
            case 27:
                n = 47;
                break;
            case 28:
                n = 8;
                break;
            case 29:
                n = 51;
                break;
            case 30:
                n = 52;
                break;
            case 31:
                n = 0;
                break;
            case 32:
                n = 50;
                break;
            case 33:
                n = 21;
                break;
            case 34:
                n = 41;
                break;
            case 35:
                n = 42;
                break;
            case 36:
                n = 43;
                break;
            case 37:
                n = 5;
                break;
            case 38:
                n = 7;
                break;
            case 39:
                n = 1;
                break;
            case 40:
                n = 2;
                break;
            case 41:
                n = 15;
                break;
            case 42:
                n = 54;
                break;
            case 43:
                n = 55;
                break;
            case 44:
                n = 53;
                break;
            case 45:
                n = 56;
                break;
            case 46:
                n = 30;
                break;
            case 47:
                n = 31;
                break;
            case 48:
                n = 32;
                break;
            default:
                // Ids 49 to 55, such as Caps or MERGEFORMAT, along with 0, negatives and any
                // larger value, all end up here.
                return 255;
        }
        return n;
    }

    /**
     * Only 15 (DBCHAR) and 49 to 52 (Caps, FirstCap, Lower, Upper) give a nonzero code. For
     * example, Upper (52) gives 1 and Caps (49) gives 3; every other id gives 0.
     */
    static int mapAlternate(int i) {
        switch (i) {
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

    /**
     * These two initializers must stay above the static block. Java runs static initializers in
     * source order, so moving the block above them would make register put into null maps.
     */
    private static HashMap<Integer, String> namesById = new HashMap();
    private static HashMap<String, Integer> idsByName = new HashMap();
    private static final KeywordTable aliases;

    static {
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
        // The keyword order here fixes the case numbers that idOf switches on.
        aliases = new KeywordTable("alphabetic", "roman");
    }
}
