/*
 * Converts between the numeric codes the document model uses: subdocument types to text-box types
 * and indexes, language ids to LCIDs and back, code pages to charsets and back, and sprm codes to
 * operand types. The language and charset conversions are backed by two static IntCodeMap tables
 * filled once at class load. The switch-based methods throw IllegalStateException for any value
 * they do not list.
 */
package tika.words;

import tika.words.internal.IntCodeMap;
import tika.words.internal.MessageFormatter;

final class CodeMapper {
    /**
     * Only subdocument types 0 and 2 have a text-box counterpart: 0 gives 5 and 2 gives 6.
     */
    static int getTextBoxSubdocumentType(int subDocumentType) {
        switch (subDocumentType) {
            case 0:
                return 5;

            case 2:
                return 6;

            default:
                throw new IllegalStateException("Requested text box subdocument type for invalid current subdocument type.");
        }
    }

    /**
     * Packs the two text-box-capable subdocument types into indexes 0 and 1.
     */
    static int getSubdocumentIndex(int subDocumentType) {
        switch (subDocumentType) {
            case 0:
                return 0;

            case 2:
                return 1;

            default:
                throw new IllegalStateException("Unexpected subdocument type.");
        }
    }

    /**
     * Forward lookup in lcidMap, where an unmapped id gives 0. For example, language id 3 gives
     * 1042.
     */
    static int toLcid(int languageId) {
        return lcidMap.getValueOrDefault(languageId, 0);
    }

    /**
     * Before the reverse lookup, 17 and 18 are folded onto 1041 and 1042 so that both forms reach
     * the same key. For example, 17 becomes 1041 and then 1. Any value not stored in the map gives
     * 0, the same result as the mapped 0.
     */
    static int toLanguageId(int lcid) {
        int langCode;
        switch (lcid) {
            case 17:
            case 1041:
                langCode = 1041;
                break;

            case 18:
            case 1042:
                langCode = 1042;
                break;

            default:
                langCode = lcid;
        }

        return lcidMap.getKeyOrDefault(langCode, 0);
    }

    /**
     * Unlike the other lookups, this one uses plain get, so what an unlisted code page returns
     * depends on IntCodeMap. For example, 65535 gives 5.
     */
    static int toCharset(int codePage) {
        return charsetMap.get(codePage);
    }

    /**
     * A reverse lookup, so charset 6 gives code page 0. An unknown charset also gives 0, and the
     * two cases cannot be told apart.
     */
    static int toCodePage(int charset) {
        return charsetMap.getKeyOrDefault(charset, 0);
    }

    /**
     * Sorts the six listed sprm codes into operand types 0, 1 and 2. Any other code throws, with
     * the code in the message.
     */
    static int getSprmOperandType(int sprm) {
        switch (sprm) {
            case 54793:
            case 54802:
            case 54896:
                return 0;

            case 54796:
            case 54898:
                return 2;

            case 54806:
            case 54897:
                return 1;

            default:
                throw new IllegalStateException(MessageFormatter.format("Invalid SprmCode value {0}.", sprm));
        }
    }

    private static IntCodeMap lcidMap = new IntCodeMap();
    private static IntCodeMap charsetMap = new IntCodeMap();
    static {
        lcidMap.put(0, 0);
        lcidMap.put(1, 1041);
        lcidMap.put(2, 2052);
        lcidMap.put(3, 1042);
        lcidMap.put(4, 1028);
        charsetMap.put(0, 6);
        charsetMap.put(65530, 3);
        charsetMap.put(65531, 4);
        charsetMap.put(65532, 7);
        charsetMap.put(65533, 2);
        charsetMap.put(65534, 1);
        charsetMap.put(65535, 5);
    }
}
