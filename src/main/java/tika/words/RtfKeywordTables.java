/*
 * Maps RTF theme color and theme font control words to integer codes through two static EnumTable
 * instances that the static initializer fills once at class load. The color table is only read by
 * name. The theme font table is read both ways: name to code and code back to name.
 */
package tika.words;

import tika.words.internal.EnumTable;

final class RtfKeywordTables {

    static int lookupColor(String name) {
        return colorTable.getValue(name);
    }

    /**
     * Reverse lookup over the same table that lookupThemeFont reads, so a code taken from
     * lookupThemeFont maps back to the keyword it came from.
     */
    static String themeFontName(int code) {
        return themeFontTable.getName(code);
    }

    static int lookupThemeFont(String name) {
        return themeFontTable.getValue(name);
    }

    private static EnumTable colorTable;
    private static EnumTable themeFontTable;

    static {
        colorTable = new EnumTable();
        themeFontTable = new EnumTable();
        // Major fonts use codes 0x1000n and minor fonts 0x2000n, and the low digit is shared per
        // prefix: lo is 1, bi is 2, db is 3 and hi is 4. So \fdbminor is 0x20003.
        themeFontTable.add("\\fhimajor", 0x10004);
        themeFontTable.add("\\flomajor", 0x10001);
        themeFontTable.add("\\fdbmajor", 0x10003);
        themeFontTable.add("\\fbimajor", 0x10002);
        themeFontTable.add("\\fhiminor", 0x20004);
        themeFontTable.add("\\flominor", 0x20001);
        themeFontTable.add("\\fdbminor", 0x20003);
        themeFontTable.add("\\fbiminor", 0x20002);


        colorTable.add("\\cmaindarkone", 0);
        colorTable.add("\\cmainlightone", 1);
        colorTable.add("\\cmaindarktwo", 2);
        colorTable.add("\\cmainlighttwo", 3);
        colorTable.add("\\caccentone", 4);
        colorTable.add("\\caccenttwo", 5);
        colorTable.add("\\caccentthree", 6);
        colorTable.add("\\caccentfour", 7);
        colorTable.add("\\caccentfive", 8);
        colorTable.add("\\caccentsix", 9);
        colorTable.add("\\chyperlink", 10);
        colorTable.add("\\cfollowedhyperlink", 11);
        // The codes here do not follow insertion order: \ctextone is 12 and \cbackgroundone is 14,
        // so lookups must not assume listing position equals value.
        colorTable.add("\\cbackgroundone", 14);
        colorTable.add("\\ctextone", 12);
        colorTable.add("\\cbackgroundtwo", 15);
        colorTable.add("\\ctexttwo", 13);

    }
}
