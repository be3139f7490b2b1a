/*
 * Builds a fixed table that maps code page numbers to encoding entries. Each row of the literal
 * list goes through createEntry, which attaches an alternate name from a static map as a fallback,
 * asks the JVM whether any of the row's names is supported, and picks one of three entry kinds.
 * buildEntries then keys the results by code page. Support is checked while the table is built, so
 * the same rows can yield different entry kinds on different JVMs.
 */
package tika.words.internal;

import java.util.HashMap;
import java.util.Map;

final class CodePageTable extends CharsetTableBase {
    /**
     * Builds a new map on each call, keyed by the code page stored in each entry's CharsetInfo.
     * Because createEntries runs again, JVM support is rechecked every time.
     */
    @Override
    protected final Map<Integer, TextEncoding> buildEntries() {
        Map<Integer, TextEncoding> hashTable = new HashMap<>();

        BasicCharsetEntry[] entries = createEntries();

        for (int i = 0; i < entries.length; i++){
            BasicCharsetEntry entry = entries[i];

            // HashMap keeps one value per key, so a later row with an equal code page would
            // replace an earlier one.
            hashTable.put(entry.info.codePage, entry);
        }

        return hashTable;
    }

    /**
     * Each row gives, in order: code page, name, MIME name, IANA name, JDK name and related
     * Windows code page, and rows are sorted by code page. In most rows all four names are equal.
     * A few differ: for 932 the name and JDK name are shift_jis but the MIME and IANA names are
     * iso-2022-jp, and for 50225 only the IANA name is euc-kr. For 874, 932, 936, 949, 950 and
     * 57002 to 57011 the last column equals the row's own code page; in the other rows it is a
     * different code page.
     */
    private BasicCharsetEntry[] createEntries() {
        return new BasicCharsetEntry[] {
                createEntry(37, "IBM037", "IBM037", "IBM037", "IBM037", 1252),
                createEntry(437, "IBM437", "IBM437", "IBM437", "IBM437", 1252),
                createEntry(500, "IBM500", "IBM500", "IBM500", "IBM500", 1252),
                createEntry(708, "ASMO-708", "ASMO-708", "ASMO-708", "ASMO-708", 1256),
                createEntry(737, "ibm737", "ibm737", "ibm737", "ibm737", 1253),
                createEntry(775, "ibm775", "ibm775", "ibm775", "ibm775", 1257),
                createEntry(850, "ibm850", "ibm850", "ibm850", "ibm850", 1252),
                createEntry(852, "ibm852", "ibm852", "ibm852", "ibm852", 1250),
                createEntry(855, "IBM855", "IBM855", "IBM855", "IBM855", 1252),
                createEntry(857, "ibm857", "ibm857", "ibm857", "ibm857", 1254),
                createEntry(858, "IBM00858", "IBM00858", "IBM00858", "IBM00858", 1252),
                createEntry(860, "IBM860", "IBM860", "IBM860", "IBM860", 1252),
                createEntry(861, "ibm861", "ibm861", "ibm861", "ibm861", 1252),
                createEntry(863, "IBM863", "IBM863", "IBM863", "IBM863", 1252),
                createEntry(864, "IBM864", "IBM864", "IBM864", "IBM864", 1256),
                createEntry(865, "IBM865", "IBM865", "IBM865", "IBM865", 1252),
                createEntry(869, "ibm869", "ibm869", "ibm869", "ibm869", 1253),
                createEntry(870, "IBM870", "IBM870", "IBM870", "IBM870", 1250),
                createEntry(874, "windows-874", "windows-874", "windows-874", "windows-874", 874),
                createEntry(875, "cp875", "cp875", "cp875", "cp875", 1253),
                createEntry(932, "shift_jis", "iso-2022-jp", "iso-2022-jp", "shift_jis", 932),
                createEntry(936, "gb2312", "gb2312", "gb2312", "gb2312", 936),
                createEntry(949, "ks_c_5601-1987", "ks_c_5601-1987", "ks_c_5601-1987", "ks_c_5601-1987", 949),
                createEntry(950, "big5", "big5", "big5", "big5", 950),
                createEntry(1026, "IBM1026", "IBM1026", "IBM1026", "IBM1026", 1254),
                createEntry(1047, "IBM01047", "IBM01047", "IBM01047", "IBM01047", 1252),
                createEntry(1140, "IBM01140", "IBM01140", "IBM01140", "IBM01140", 1252),
                createEntry(1141, "IBM01141", "IBM01141", "IBM01141", "IBM01141", 1252),
                createEntry(1142, "IBM01142", "IBM01142", "IBM01142", "IBM01142", 1252),
                createEntry(1143, "IBM01143", "IBM01143", "IBM01143", "IBM01143", 1252),
                createEntry(1144, "IBM01144", "IBM01144", "IBM01144", "IBM01144", 1252),
                createEntry(1145, "IBM01145", "IBM01145", "IBM01145", "IBM01145", 1252),
                createEntry(1146, "IBM01146", "IBM01146", "IBM01146", "IBM01146", 1252),
                createEntry(1147, "IBM01147", "IBM01147", "IBM01147", "IBM01147", 1252),
                createEntry(1148, "IBM01148", "IBM01148", "IBM01148", "IBM01148", 1252),
                createEntry(1149, "IBM01149", "IBM01149", "IBM01149", "IBM01149", 1252),
                createEntry(1361, "Johab", "Johab", "Johab", "Johab", 949),
                createEntry(10000, "macintosh", "macintosh", "macintosh", "macintosh", 1252),
                createEntry(10001, "x-mac-japanese", "x-mac-japanese", "x-mac-japanese", "x-mac-japanese", 932),
                createEntry(10002, "x-mac-chinesetrad", "x-mac-chinesetrad", "x-mac-chinesetrad", "x-mac-chinesetrad", 950),
                createEntry(10003, "x-mac-korean", "x-mac-korean", "x-mac-korean", "x-mac-korean", 949),
                createEntry(10004, "x-mac-arabic", "x-mac-arabic", "x-mac-arabic", "x-mac-arabic", 1256),
                createEntry(10005, "x-mac-hebrew", "x-mac-hebrew", "x-mac-hebrew", "x-mac-hebrew", 1255),
                createEntry(10006, "x-mac-greek", "x-mac-greek", "x-mac-greek", "x-mac-greek", 1253),
                createEntry(10007, "x-mac-cyrillic", "x-mac-cyrillic", "x-mac-cyrillic", "x-mac-cyrillic", 1251),
                createEntry(10008, "x-mac-chinesesimp", "x-mac-chinesesimp", "x-mac-chinesesimp", "x-mac-chinesesimp", 936),
                createEntry(10010, "x-mac-romanian", "x-mac-romanian", "x-mac-romanian", "x-mac-romanian", 1250),
                createEntry(10017, "x-mac-ukrainian", "x-mac-ukrainian", "x-mac-ukrainian", "x-mac-ukrainian", 1251),
                createEntry(10021, "x-mac-thai", "x-mac-thai", "x-mac-thai", "x-mac-thai", 874),
                createEntry(10029, "x-mac-ce", "x-mac-ce", "x-mac-ce", "x-mac-ce", 1250),
                createEntry(10079, "x-mac-icelandic", "x-mac-icelandic", "x-mac-icelandic", "x-mac-icelandic", 1252),
                createEntry(10081, "x-mac-turkish", "x-mac-turkish", "x-mac-turkish", "x-mac-turkish", 1254),
                createEntry(10082, "x-mac-croatian", "x-mac-croatian", "x-mac-croatian", "x-mac-croatian", 1250),
                createEntry(20000, "x-Chinese-CNS", "x-Chinese-CNS", "x-Chinese-CNS", "x-Chinese-CNS", 950),
                createEntry(20001, "x-cp20001", "x-cp20001", "x-cp20001", "x-cp20001", 950),
                createEntry(20002, "x-Chinese-Eten", "x-Chinese-Eten", "x-Chinese-Eten", "x-Chinese-Eten", 950),
                createEntry(20003, "x-cp20003", "x-cp20003", "x-cp20003", "x-cp20003", 950),
                createEntry(20004, "x-cp20004", "x-cp20004", "x-cp20004", "x-cp20004", 950),
                createEntry(20005, "x-cp20005", "x-cp20005", "x-cp20005", "x-cp20005", 950),
                createEntry(20105, "x-IA5", "x-IA5", "x-IA5", "x-IA5", 1252),
                createEntry(20106, "x-IA5-German", "x-IA5-German", "x-IA5-German", "x-IA5-German", 1252),
                createEntry(20107, "x-IA5-Swedish", "x-IA5-Swedish", "x-IA5-Swedish", "x-IA5-Swedish", 1252),
                createEntry(20108, "x-IA5-Norwegian", "x-IA5-Norwegian", "x-IA5-Norwegian", "x-IA5-Norwegian", 1252),
                createEntry(20127, "us-ascii", "us-ascii", "us-ascii", "us-ascii", 1252),
                createEntry(20261, "x-cp20261", "x-cp20261", "x-cp20261", "x-cp20261", 1252),
                createEntry(20269, "x-cp20269", "x-cp20269", "x-cp20269", "x-cp20269", 1252),
                createEntry(20273, "IBM273", "IBM273", "IBM273", "IBM273", 1252),
                createEntry(20277, "IBM277", "IBM277", "IBM277", "IBM277", 1252),
                createEntry(20278, "IBM278", "IBM278", "IBM278", "IBM278", 1252),
                createEntry(20280, "IBM280", "IBM280", "IBM280", "IBM280", 1252),
                createEntry(20284, "IBM284", "IBM284", "IBM284", "IBM284", 1252),
                createEntry(20285, "IBM285", "IBM285", "IBM285", "IBM285", 1252),
                createEntry(20290, "IBM290", "IBM290", "IBM290", "IBM290", 932),
                createEntry(20297, "IBM297", "IBM297", "IBM297", "IBM297", 1252),
                createEntry(20420, "IBM420", "IBM420", "IBM420", "IBM420", 1256),
                createEntry(20423, "IBM423", "IBM423", "IBM423", "IBM423", 1253),
                createEntry(20424, "IBM424", "IBM424", "IBM424", "IBM424", 1255),
                createEntry(20833, "x-EBCDIC-KoreanExtended", "x-EBCDIC-KoreanExtended", "x-EBCDIC-KoreanExtended", "x-EBCDIC-KoreanExtended", 949),
                createEntry(20838, "IBM-Thai", "IBM-Thai", "IBM-Thai", "IBM-Thai", 874),
                createEntry(20866, "koi8-r", "koi8-r", "koi8-r", "koi8-r", 1251),
                createEntry(20871, "IBM871", "IBM871", "IBM871", "IBM871", 1252),
                createEntry(20880, "IBM880", "IBM880", "IBM880", "IBM880", 1251),
                createEntry(20905, "IBM905", "IBM905", "IBM905", "IBM905", 1254),
                createEntry(20924, "IBM00924", "IBM00924", "IBM00924", "IBM00924", 1252),
                createEntry(20932, "EUC-JP", "EUC-JP", "EUC-JP", "EUC-JP", 932),
                createEntry(20936, "x-cp20936", "x-cp20936", "x-cp20936", "x-cp20936", 936),
                createEntry(20949, "x-cp20949", "x-cp20949", "x-cp20949", "x-cp20949", 949),
                createEntry(21025, "cp1025", "cp1025", "cp1025", "cp1025", 1251),
                createEntry(21866, "koi8-u", "koi8-u", "koi8-u", "koi8-u", 1251),
                createEntry(28591, "iso-8859-1", "iso-8859-1", "iso-8859-1", "iso-8859-1", 1252),
                createEntry(28592, "iso-8859-2", "iso-8859-2", "iso-8859-2", "iso-8859-2", 1250),
                createEntry(28593, "iso-8859-3", "iso-8859-3", "iso-8859-3", "iso-8859-3", 1254),
                createEntry(28594, "iso-8859-4", "iso-8859-4", "iso-8859-4", "iso-8859-4", 1257),
                createEntry(28595, "iso-8859-5", "iso-8859-5", "iso-8859-5", "iso-8859-5", 1251),
                createEntry(28596, "iso-8859-6", "iso-8859-6", "iso-8859-6", "iso-8859-6", 1256),
                createEntry(28597, "iso-8859-7", "iso-8859-7", "iso-8859-7", "iso-8859-7", 1253),
                createEntry(28598, "iso-8859-8", "iso-8859-8", "iso-8859-8", "iso-8859-8", 1255),
                createEntry(28599, "iso-8859-9", "iso-8859-9", "iso-8859-9", "iso-8859-9", 1254),
                createEntry(28603, "iso-8859-13", "iso-8859-13", "iso-8859-13", "iso-8859-13", 1257),
                createEntry(28605, "iso-8859-15", "iso-8859-15", "iso-8859-15", "iso-8859-15", 1252),
                createEntry(29001, "x-Europa", "x-Europa", "x-Europa", "x-Europa", 1252),
                createEntry(38598, "iso-8859-8-i", "iso-8859-8-i", "iso-8859-8-i", "iso-8859-8-i", 1255),
                createEntry(50220, "iso-2022-jp", "iso-2022-jp", "iso-2022-jp", "iso-2022-jp", 932),
                createEntry(50221, "csISO2022JP", "iso-2022-jp", "iso-2022-jp", "csISO2022JP", 932),
                createEntry(50222, "iso-2022-jp", "iso-2022-jp", "iso-2022-jp", "iso-2022-jp", 932),
                createEntry(50225, "iso-2022-kr", "iso-2022-kr", "euc-kr", "iso-2022-kr", 949),
                createEntry(50227, "x-cp50227", "x-cp50227", "x-cp50227", "x-cp50227", 936),
                createEntry(51932, "euc-jp", "euc-jp", "euc-jp", "euc-jp", 932),
                createEntry(51936, "EUC-CN", "EUC-CN", "EUC-CN", "EUC-CN", 936),
                createEntry(51949, "euc-kr", "euc-kr", "euc-kr", "euc-kr", 949),
                createEntry(52936, "hz-gb-2312", "hz-gb-2312", "hz-gb-2312", "hz-gb-2312", 936),
                createEntry(54936, "GB18030", "GB18030", "GB18030", "GB18030", 936),
                createEntry(57002, "x-iscii-de", "x-iscii-de", "x-iscii-de", "x-iscii-de", 57002),
                createEntry(57003, "x-iscii-be", "x-iscii-be", "x-iscii-be", "x-iscii-be", 57003),
                createEntry(57004, "x-iscii-ta", "x-iscii-ta", "x-iscii-ta", "x-iscii-ta", 57004),
                createEntry(57005, "x-iscii-te", "x-iscii-te", "x-iscii-te", "x-iscii-te", 57005),
                createEntry(57006, "x-iscii-as", "x-iscii-as", "x-iscii-as", "x-iscii-as", 57006),
                createEntry(57007, "x-iscii-or", "x-iscii-or", "x-iscii-or", "x-iscii-or", 57007),
                createEntry(57008, "x-iscii-ka", "x-iscii-ka", "x-iscii-ka", "x-iscii-ka", 57008),
                createEntry(57009, "x-iscii-ma", "x-iscii-ma", "x-iscii-ma", "x-iscii-ma", 57009),
                createEntry(57010, "x-iscii-gu", "x-iscii-gu", "x-iscii-gu", "x-iscii-gu", 57010),
                createEntry(57011, "x-iscii-pa", "x-iscii-pa", "x-iscii-pa", "x-iscii-pa", 57011)
        };
    }

    /**
     * Wraps one row in a CharsetInfo and returns one of three entry kinds. AliasedCharsetEntry and
     * UnsupportedCharsetEntry are returned through the BasicCharsetEntry return type, so both
     * extend it.
     */
    private static BasicCharsetEntry createEntry(int codePage, String name, String mimeName, String ianaName, String jdkName, int windowsCodePage){
        // alternateNames.get returns null for code pages with no alternate, such as 37 or 10003,
        // and CharsetInfo then uses name. So code page 37 checks IBM037 first, while 10000 checks
        // MacRoman before macintosh.
        CharsetInfo info = new CharsetInfo(codePage, name, mimeName, ianaName, jdkName, windowsCodePage, alternateNames.get(codePage));

        // This check comes first, so code pages 936, 10008 and 54936 always get an
        // AliasedCharsetEntry and are never checked for JVM support here.
        if (isSpecialCodePage(info)) return new AliasedCharsetEntry(info);

        // Only other rows reach this point. isSupported calls Charset.isSupported on fallbackName,
        // name, MIME, IANA and JDK name in turn and stops at the first hit, so a row lands here
        // only when the running JVM rejects all five.
        if (!info.isSupported()) return new UnsupportedCharsetEntry(info, false);

        // Any other row the JVM supports under at least one of its names.
        return new BasicCharsetEntry(info);
    }

    /**
     * Returns true only for code pages 936, 10008 and 54936. Every other code page returns false,
     * including rows such as 20936 and 51936 whose related Windows code page is also 936.
     */
    private static boolean isSpecialCodePage(CharsetInfo info) {
        switch (info.codePage) {
            case 936:
            case 10008:
            case 54936:
                return true;

            default:
                return false;
        }
    }

    /**
     * Maps a code page to an alternate name that is tried before the row's own names. It is filled
     * by the instance initializer of an anonymous HashMap subclass during class initialization, so
     * it is complete before any createEntry call. Code pages not listed fall back to their row
     * name.
     */
    private static final Map<Integer, String> alternateNames = new HashMap<Integer, String>() {{
        // The row name for 874 is windows-874, so x-windows-874 is tried first.
        put(874, "x-windows-874");
        put(932, "windows-31j");
        // 936 is a special code page, so createEntry runs no support check with this name; the
        // same holds for 10008 below.
        put(936, "x-mswin-936");
        put(949, "x-windows-949");
        put(950, "x-windows-950");

        put(1361, "x-Johab");

        // Most Mac code pages from 10000 to 10081 have an alternate here. 10003, 10004 and 10082
        // have none, so they use their x-mac names.
        put(10000, "MacRoman");
        // Code pages 932 and 10001 share windows-31j, so both try the same name first although
        // their row names differ.
        put(10001, "windows-31j");
        put(10002, "Big5");
        put(10005, "x-MacHebrew");
        put(10006, "x-MacGreek");
        put(10007, "x-MacCyrillic");
        put(10008, "GB2312");
        put(10010, "x-MacRomania");
        put(10017, "x-MacUkraine");
        put(10021, "x-MacThai");
        put(10029, "x-MacCentralEurope");
        put(10079, "x-MacIceland");
        put(10081, "x-MacTurkish");

        // The row names for 38598 are iso-8859-8-i, so the fallback ISO-8859-8 is tried before
        // them.
        put(38598, "ISO-8859-8");
        put(50220, "x-windows-50220");
        put(50221, "x-windows-50221");
        put(50222, "ISO-2022-JP");
        // For 50225 this matches the name and JDK name apart from case, while its IANA name is
        // euc-kr.
        put(50225, "ISO-2022-KR");
    }};
}
