package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.FontTable;
import com.drarorel.tika.asp.words.internal.KeywordTable;

/**
 * Static maps between RTF control words and numeric codes for borders, text codes and
 * header/footer keywords.
 */
final class RtfTokenMaps
{

    static int lookupBorderCode(String token)
    {
        return borderCodes.indexOf(token);
    }

    static String borderCodeName(int code)
    {
        return borderCodes.nameOf(code);
    }

    static int lookupTextCode(String token)
    {
        return textCodes.indexOf(token);
    }

    static String textCodeName(int code)
    {
        return textCodes.nameOf(code);
    }

    /**
     * For example, (3, false) gives "\footer" and (3, true) gives "\footerr". Type 1 and every
     * unlisted type fall to the header keywords.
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
        // Codes do not follow the order of the puts, and no keyword here maps to 4.
        borderCodes.put("\\brdrs", 1);
        borderCodes.put("\\brdrth", 2);
        borderCodes.put("\\brdrdb", 3);
        borderCodes.put("\\brdrdot", 6);
        borderCodes.put("\\brdrdash", 7);
        borderCodes.put("\\brdrhair", 5);
        borderCodes.put("\\brdrinset", 27);
        borderCodes.put("\\brdrdashsm", 22);
        borderCodes.put("\\brdrdashd", 8);
        borderCodes.put("\\brdrdashdd", 9);
        borderCodes.put("\\brdroutset", 26);
        borderCodes.put("\\brdrtriple", 10);
        borderCodes.put("\\brdrtnthsg", 11);
        borderCodes.put("\\brdrthtnsg", 12);
        borderCodes.put("\\brdrtnthtnsg", 13);
        borderCodes.put("\\brdrtnthmg", 14);
        borderCodes.put("\\brdrthtnmg", 15);
        borderCodes.put("\\brdrtnthtnmg", 16);
        borderCodes.put("\\brdrtnthlg", 17);
        borderCodes.put("\\brdrthtnlg", 18);
        borderCodes.put("\\brdrtnthtnlg", 19);
        borderCodes.put("\\brdrwavy", 20);
        borderCodes.put("\\brdrwavydb", 21);
        borderCodes.put("\\brdrdashdotstr", 23);
        borderCodes.put("\\brdremboss", 24);
        borderCodes.put("\\brdrengrave", 25);
    }

    private static FontTable textCodes = new FontTable();

    static
    {
        // Keys are numeric strings, and they map to the codes 0 to 4.
        textCodes.put("3", 3);
        textCodes.put("5", 2);
        textCodes.put("64", 1);
        textCodes.put("11", 0);
        textCodes.put("30", 4);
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
