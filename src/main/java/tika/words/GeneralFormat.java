/*
 * Defines the general formats as int constants numbered without gaps from 0 to 55, with length
 * holding their count of 56, and four static lookups over them. getName returns the constant's
 * identifier and fromName maps that identifier back, while toString gives a mixed-case form that
 * fromName does not accept. getName and toString answer any value outside 0 to 55 with a fixed
 * fallback text instead of throwing, whereas fromName throws IllegalArgumentException for any
 * string it does not know. getValues lists every constant in numeric order. A new constant must be
 * added to all four methods, and length raised, to keep them in step.
 */
package tika.words;

public final class GeneralFormat
{
    /**
     * Private, so no instance can be made; every member is static.
     */
    private GeneralFormat()
    {
    }
    
    /**
     * Because the values run contiguously from 0, a value v names a format exactly when 0 <= v <
     * length.
     */
    public final static int NONE = 0;
    
    public final static int AIUEO = 1;
    
    public final static int UPPERCASE_ALPHABETIC = 2;
    
    public final static int LOWERCASE_ALPHABETIC = 3;
    
    public final static int ARABIC = 4;
    
    public final static int ARABIC_ABJAD = 5;
    
    public final static int ARABIC_ALPHA = 6;
    
    public final static int ARABIC_DASH = 7;
    
    public final static int BAHT_TEXT = 8;
    
    public final static int CARD_TEXT = 9;
    
    public final static int CHINESE_NUM_1 = 10;
    
    public final static int CHINESE_NUM_2 = 11;
    
    public final static int CHINESE_NUM_3 = 12;
    
    public final static int CHOSUNG = 13;
    
    public final static int CIRCLE_NUM = 14;
    
    public final static int DB_CHAR = 15;
    
    public final static int DB_NUM_1 = 16;
    
    public final static int DB_NUM_2 = 17;
    
    public final static int DB_NUM_3 = 18;
    
    public final static int DB_NUM_4 = 19;
    
    public final static int DOLLAR_TEXT = 20;
    
    public final static int GANADA = 21;
    
    public final static int GB_1 = 22;
    
    public final static int GB_2 = 23;
    
    public final static int GB_3 = 24;
    
    public final static int GB_4 = 25;
    
    public final static int HEBREW_1 = 26;
    
    public final static int HEBREW_2 = 27;
    
    public final static int HEX = 28;
    
    public final static int HINDI_ARABIC = 29;
    
    public final static int HINDI_CARD_TEXT = 30;
    
    public final static int HINDI_LETTER_1 = 31;
    
    public final static int HINDI_LETTER_2 = 32;
    
    public final static int IROHA = 33;
    
    public final static int KANJI_NUM_1 = 34;
    
    public final static int KANJI_NUM_2 = 35;
    
    public final static int KANJI_NUM_3 = 36;
    
    public final static int ORDINAL = 37;
    
    public final static int ORD_TEXT = 38;
    
    public final static int UPPERCASE_ROMAN = 39;
    
    public final static int LOWERCASE_ROMAN = 40;
    
    public final static int SB_CHAR = 41;
    
    public final static int THAI_ARABIC = 42;
    
    public final static int THAI_CARD_TEXT = 43;
    
    public final static int THAI_LETTER = 44;
    
    public final static int VIET_CARD_TEXT = 45;
    
    public final static int ZODIAC_1 = 46;
    
    public final static int ZODIAC_2 = 47;
    
    public final static int ZODIAC_3 = 48;
    
    public final static int CAPS = 49;
    
    public final static int FIRST_CAP = 50;
    
    public final static int LOWER = 51;
    
    public final static int UPPER = 52;
    
    public final static int CHAR_FORMAT = 53;
    
    /**
     * This is the same number GeneralFormatCollection.setMergeFormat passes as a literal when it
     * adds or removes this format.
     */
    public final static int MERGE_FORMAT = 54;
    
    public final static int MERGE_FORMAT_INET = 55;
    
    /**
     * A count, not a format: 56 is not among getValues, and getName(56) and toString(56) both
     * return the fallback text. It equals getValues().length, so it can size an array indexed by
     * format value.
     */
    public final static int length = 56;
    
    /**
     * Maps a value to the spelling of its constant, so 28 gives "HEX" and 16 gives "DB_NUM_1". The
     * result is what fromName expects, so fromName(getName(v)) == v for every v from 0 to 55.
     */
    public static String getName(int value)
    {
        switch (value)
        {
            case 0: return "NONE";
            case 1: return "AIUEO";
            case 2: return "UPPERCASE_ALPHABETIC";
            case 3: return "LOWERCASE_ALPHABETIC";
            case 4: return "ARABIC";
            case 5: return "ARABIC_ABJAD";
            case 6: return "ARABIC_ALPHA";
            case 7: return "ARABIC_DASH";
            case 8: return "BAHT_TEXT";
            case 9: return "CARD_TEXT";
            case 10: return "CHINESE_NUM_1";
            case 11: return "CHINESE_NUM_2";
            case 12: return "CHINESE_NUM_3";
            case 13: return "CHOSUNG";
            case 14: return "CIRCLE_NUM";
            case 15: return "DB_CHAR";
            case 16: return "DB_NUM_1";
            case 17: return "DB_NUM_2";
            case 18: return "DB_NUM_3";
            case 19: return "DB_NUM_4";
            case 20: return "DOLLAR_TEXT";
            case 21: return "GANADA";
            case 22: return "GB_1";
            case 23: return "GB_2";
            case 24: return "GB_3";
            case 25: return "GB_4";
            case 26: return "HEBREW_1";
            case 27: return "HEBREW_2";
            case 28: return "HEX";
            case 29: return "HINDI_ARABIC";
            case 30: return "HINDI_CARD_TEXT";
            case 31: return "HINDI_LETTER_1";
            case 32: return "HINDI_LETTER_2";
            case 33: return "IROHA";
            case 34: return "KANJI_NUM_1";
            case 35: return "KANJI_NUM_2";
            case 36: return "KANJI_NUM_3";
            case 37: return "ORDINAL";
            case 38: return "ORD_TEXT";
            case 39: return "UPPERCASE_ROMAN";
            case 40: return "LOWERCASE_ROMAN";
            case 41: return "SB_CHAR";
            case 42: return "THAI_ARABIC";
            case 43: return "THAI_CARD_TEXT";
            case 44: return "THAI_LETTER";
            case 45: return "VIET_CARD_TEXT";
            case 46: return "ZODIAC_1";
            case 47: return "ZODIAC_2";
            case 48: return "ZODIAC_3";
            case 49: return "CAPS";
            case 50: return "FIRST_CAP";
            case 51: return "LOWER";
            case 52: return "UPPER";
            case 53: return "CHAR_FORMAT";
            case 54: return "MERGE_FORMAT";
            case 55: return "MERGE_FORMAT_INET";
        }
        // Reached for negative values and for anything from 56 up. Passing this text to fromName
        // throws because it matches no name, so a round trip through getName works only for known
        // values.
        return "Unknown GeneralFormat value.";
    }
    
    /**
     * Gives a mixed-case form without underscores: 16 gives "DBNum1" where getName gives
     * "DB_NUM_1", and 41 gives "SBChar". fromName rejects every one of these strings except where
     * it happens to equal the constant name, which none here do.
     */
    public static String toString(int value)
    {
        switch (value)
        {
            case 0: return "None";
            case 1: return "Aiueo";
            case 2: return "UppercaseAlphabetic";
            case 3: return "LowercaseAlphabetic";
            case 4: return "Arabic";
            case 5: return "ArabicAbjad";
            case 6: return "ArabicAlpha";
            case 7: return "ArabicDash";
            case 8: return "BahtText";
            case 9: return "CardText";
            case 10: return "ChineseNum1";
            case 11: return "ChineseNum2";
            case 12: return "ChineseNum3";
            case 13: return "Chosung";
            case 14: return "CircleNum";
            case 15: return "DBChar";
            case 16: return "DBNum1";
            case 17: return "DBNum2";
            case 18: return "DBNum3";
            case 19: return "DBNum4";
            case 20: return "DollarText";
            case 21: return "Ganada";
            case 22: return "GB1";
            case 23: return "GB2";
            case 24: return "GB3";
            case 25: return "GB4";
            case 26: return "Hebrew1";
            case 27: return "Hebrew2";
            case 28: return "Hex";
            case 29: return "HindiArabic";
            case 30: return "HindiCardText";
            case 31: return "HindiLetter1";
            case 32: return "HindiLetter2";
            case 33: return "Iroha";
            case 34: return "KanjiNum1";
            case 35: return "KanjiNum2";
            case 36: return "KanjiNum3";
            case 37: return "Ordinal";
            case 38: return "OrdText";
            case 39: return "UppercaseRoman";
            case 40: return "LowercaseRoman";
            case 41: return "SBChar";
            case 42: return "ThaiArabic";
            case 43: return "ThaiCardText";
            case 44: return "ThaiLetter";
            case 45: return "VietCardText";
            case 46: return "Zodiac1";
            case 47: return "Zodiac2";
            case 48: return "Zodiac3";
            case 49: return "Caps";
            case 50: return "FirstCap";
            case 51: return "Lower";
            case 52: return "Upper";
            case 53: return "CharFormat";
            case 54: return "MergeFormat";
            case 55: return "MergeFormatInet";
        }
        return "Unknown GeneralFormat value.";
    }
    
    /**
     * Compares with String.equals, so matching is exact and case-sensitive. "HEX" gives 28, while
     * "Hex" (the toString form) and "hex" both throw. A null name matches nothing and also throws,
     * since "NONE".equals(null) is false.
     */
    public static int fromName(String name)
    {
        // Each literal is the exact text getName returns for the same number, so the two methods
        // must be changed together. The checks run in numeric order, so a late name such as
        // "MERGE_FORMAT_INET" takes 56 comparisons.
        if ("NONE".equals(name)) return 0;
        if ("AIUEO".equals(name)) return 1;
        if ("UPPERCASE_ALPHABETIC".equals(name)) return 2;
        if ("LOWERCASE_ALPHABETIC".equals(name)) return 3;
        if ("ARABIC".equals(name)) return 4;
        if ("ARABIC_ABJAD".equals(name)) return 5;
        if ("ARABIC_ALPHA".equals(name)) return 6;
        if ("ARABIC_DASH".equals(name)) return 7;
        if ("BAHT_TEXT".equals(name)) return 8;
        if ("CARD_TEXT".equals(name)) return 9;
        if ("CHINESE_NUM_1".equals(name)) return 10;
        if ("CHINESE_NUM_2".equals(name)) return 11;
        if ("CHINESE_NUM_3".equals(name)) return 12;
        if ("CHOSUNG".equals(name)) return 13;
        if ("CIRCLE_NUM".equals(name)) return 14;
        if ("DB_CHAR".equals(name)) return 15;
        if ("DB_NUM_1".equals(name)) return 16;
        if ("DB_NUM_2".equals(name)) return 17;
        if ("DB_NUM_3".equals(name)) return 18;
        if ("DB_NUM_4".equals(name)) return 19;
        if ("DOLLAR_TEXT".equals(name)) return 20;
        if ("GANADA".equals(name)) return 21;
        if ("GB_1".equals(name)) return 22;
        if ("GB_2".equals(name)) return 23;
        if ("GB_3".equals(name)) return 24;
        if ("GB_4".equals(name)) return 25;
        if ("HEBREW_1".equals(name)) return 26;
        if ("HEBREW_2".equals(name)) return 27;
        if ("HEX".equals(name)) return 28;
        if ("HINDI_ARABIC".equals(name)) return 29;
        if ("HINDI_CARD_TEXT".equals(name)) return 30;
        if ("HINDI_LETTER_1".equals(name)) return 31;
        if ("HINDI_LETTER_2".equals(name)) return 32;
        if ("IROHA".equals(name)) return 33;
        if ("KANJI_NUM_1".equals(name)) return 34;
        if ("KANJI_NUM_2".equals(name)) return 35;
        if ("KANJI_NUM_3".equals(name)) return 36;
        if ("ORDINAL".equals(name)) return 37;
        if ("ORD_TEXT".equals(name)) return 38;
        if ("UPPERCASE_ROMAN".equals(name)) return 39;
        if ("LOWERCASE_ROMAN".equals(name)) return 40;
        if ("SB_CHAR".equals(name)) return 41;
        if ("THAI_ARABIC".equals(name)) return 42;
        if ("THAI_CARD_TEXT".equals(name)) return 43;
        if ("THAI_LETTER".equals(name)) return 44;
        if ("VIET_CARD_TEXT".equals(name)) return 45;
        if ("ZODIAC_1".equals(name)) return 46;
        if ("ZODIAC_2".equals(name)) return 47;
        if ("ZODIAC_3".equals(name)) return 48;
        if ("CAPS".equals(name)) return 49;
        if ("FIRST_CAP".equals(name)) return 50;
        if ("LOWER".equals(name)) return 51;
        if ("UPPER".equals(name)) return 52;
        if ("CHAR_FORMAT".equals(name)) return 53;
        if ("MERGE_FORMAT".equals(name)) return 54;
        if ("MERGE_FORMAT_INET".equals(name)) return 55;
        // Thrown rather than returning a default, so an unknown name can never be mistaken for
        // NONE.
        throw new IllegalArgumentException("Unknown GeneralFormat name.");
    }
    
    /**
     * Builds a new array on each call, so a caller may change its copy without affecting later
     * calls. Entries are in numeric order, so getValues()[i] == i for every i from 0 to 55.
     */
    public static int[] getValues()
    {
        return new int[]
        {
            NONE, /* 0 */
            AIUEO, /* 1 */
            UPPERCASE_ALPHABETIC, /* 2 */
            LOWERCASE_ALPHABETIC, /* 3 */
            ARABIC, /* 4 */
            ARABIC_ABJAD, /* 5 */
            ARABIC_ALPHA, /* 6 */
            ARABIC_DASH, /* 7 */
            BAHT_TEXT, /* 8 */
            CARD_TEXT, /* 9 */
            CHINESE_NUM_1, /* 10 */
            CHINESE_NUM_2, /* 11 */
            CHINESE_NUM_3, /* 12 */
            CHOSUNG, /* 13 */
            CIRCLE_NUM, /* 14 */
            DB_CHAR, /* 15 */
            DB_NUM_1, /* 16 */
            DB_NUM_2, /* 17 */
            DB_NUM_3, /* 18 */
            DB_NUM_4, /* 19 */
            DOLLAR_TEXT, /* 20 */
            GANADA, /* 21 */
            GB_1, /* 22 */
            GB_2, /* 23 */
            GB_3, /* 24 */
            GB_4, /* 25 */
            HEBREW_1, /* 26 */
            HEBREW_2, /* 27 */
            HEX, /* 28 */
            HINDI_ARABIC, /* 29 */
            HINDI_CARD_TEXT, /* 30 */
            HINDI_LETTER_1, /* 31 */
            HINDI_LETTER_2, /* 32 */
            IROHA, /* 33 */
            KANJI_NUM_1, /* 34 */
            KANJI_NUM_2, /* 35 */
            KANJI_NUM_3, /* 36 */
            ORDINAL, /* 37 */
            ORD_TEXT, /* 38 */
            UPPERCASE_ROMAN, /* 39 */
            LOWERCASE_ROMAN, /* 40 */
            SB_CHAR, /* 41 */
            THAI_ARABIC, /* 42 */
            THAI_CARD_TEXT, /* 43 */
            THAI_LETTER, /* 44 */
            VIET_CARD_TEXT, /* 45 */
            ZODIAC_1, /* 46 */
            ZODIAC_2, /* 47 */
            ZODIAC_3, /* 48 */
            CAPS, /* 49 */
            FIRST_CAP, /* 50 */
            LOWER, /* 51 */
            UPPER, /* 52 */
            CHAR_FORMAT, /* 53 */
            MERGE_FORMAT, /* 54 */
            MERGE_FORMAT_INET, /* 55 */
        };
    }
}
