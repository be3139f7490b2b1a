/*
 * Holds static two-way lookup tables between RTF keywords or numeric strings and integer codes,
 * filled once in static blocks when the class loads. There is also a switch that picks a header or
 * footer keyword from a type number. Each lookup method forwards to FontTable.getValue or getName
 * on one table.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.FontTable;
import com.drarorel.tika.asp.words.internal.KeywordTable;

final class RtfTokenMaps
{

    static int lookupBorderCode(String token)
    {
        return borderCodes.getValue(token);
    }

    static String borderCodeName(int code)
    {
        return borderCodes.getName(code);
    }

    static int lookupTextCode(String token)
    {
        return textCodes.getValue(token);
    }

    static String textCodeName(int code)
    {
        return textCodes.getName(code);
    }

    /**
     * Type 3 and the default branch depend on odd: (3, true) gives "\\footerr" and (3, false)
     * gives "\\footer". Type 1 and any unlisted number fall to the header branch, so (1, true)
     * gives "\\headerr".
     */
    static String headerFooterKeyword(int type, boolean odd)
    {
        switch (type)
        {
            case 0: // TYPE_HEADER_LEFT
                return "\\headerl";
            case 2: // TYPE_FOOTER_LEFT
                return "\\footerl";
            case 3: // TYPE_FOOTER_RIGHT
                return odd ? "\\footerr" : "\\footer";
            case 4: // TYPE_HEADER_FIRST
                return "\\headerf";
            case 5: // TYPE_FOOTER_FIRST
                return "\\footerf";
            default:
                return odd ? "\\headerr" : "\\header";
        }
    }

    private static FontTable borderCodes = new FontTable();

    static
    {
        // Codes do not follow insertion order; \brdrhair maps to 5 though it is added after
        // \brdrdash with 7, so each keyword's code must be read from its own add call.
        borderCodes.add("\\brdrs", 1);
        borderCodes.add("\\brdrth", 2);
        borderCodes.add("\\brdrdb", 3);
        borderCodes.add("\\brdrdot", 6);
        borderCodes.add("\\brdrdash", 7);
        borderCodes.add("\\brdrhair", 5);
        borderCodes.add("\\brdrinset", 27);
        borderCodes.add("\\brdrdashsm", 22);
        borderCodes.add("\\brdrdashd", 8);
        borderCodes.add("\\brdrdashdd", 9);
        borderCodes.add("\\brdroutset", 26);
        borderCodes.add("\\brdrtriple", 10);
        borderCodes.add("\\brdrtnthsg", 11);
        borderCodes.add("\\brdrthtnsg", 12);
        borderCodes.add("\\brdrtnthtnsg", 13);
        borderCodes.add("\\brdrtnthmg", 14);
        borderCodes.add("\\brdrthtnmg", 15);
        borderCodes.add("\\brdrtnthtnmg", 16);
        borderCodes.add("\\brdrtnthlg", 17);
        borderCodes.add("\\brdrthtnlg", 18);
        borderCodes.add("\\brdrtnthtnlg", 19);
        borderCodes.add("\\brdrwavy", 20);
        borderCodes.add("\\brdrwavydb", 21);
        borderCodes.add("\\brdrdashdotstr", 23);
        borderCodes.add("\\brdremboss", 24);
        borderCodes.add("\\brdrengrave", 25);
    }

    private static FontTable textCodes = new FontTable();

    static
    {
        // Keys here are numeric strings rather than control words: lookupTextCode("64") gives 1
        // and textCodeName(1) gives "64".
        textCodes.add("3", 3);
        textCodes.add("5", 2);
        textCodes.add("64", 1);
        textCodes.add("11", 0);
        textCodes.add("30", 4);
        new KeywordTable("\\header",
                         "\\headerl",
                         "\\footer",
                         "\\footerl",
                         "\\headerr",
                         "\\headerf",
                         "\\footerr",
                         "\\footerf");
    }
}
