/*
 * Converts between integer numbering codes and num-format name strings through one EnumTable,
 * which a static initializer fills once. numberingFormat first folds five codes that have no entry
 * of their own onto codes that do, then looks up the name. toNumberingCode does the reverse
 * lookup, with 255 as the result for an unknown name. Both methods read the shared table, so it
 * must be filled before either is called, and the static block arranges that.
 */
package tika.words;

import tika.words.internal.EnumTable;

/// Maps numbering codes to num-format names, e.g. "1",&#160;"A",&#160;"i".
final class NumberingFormats
{
    /// Gets a num-format name from a numbering code. Some codes use the name of another code.
    static String numberingFormat(int numbering)
    {
        switch (numbering)
        {
            // Codes 15, 23 and 40 use the name of code 0, code 14 uses that of 19 and code 28 that
            // of 18. These five are exactly the codes from 0 to 59 that registerFormats gives no
            // entry, so every code in that range reaches a registered name.
            case 15:
            case 23:
            case 40:
                numbering = 0;
                break;
            case 14:
                numbering = 19;
                break;
            case 28:
                numbering = 18;
                break;
        }

        // A code that still has no entry, such as 60, is looked up with the empty string as the
        // default.
        return formatTable.get(numbering, "");
    }

    /// Gets a numbering code from a num-format name, falling back to 255.
    static int toNumberingCode(String format)
    {
        // The aliased codes have no entry, so this lookup can only return codes that
        // registerFormats registered. The name stored for code 0 yields 0, never 15, 23 or 40, and
        // an unknown name yields 255.
        int code = formatTable.indexOf(format, 255);
        return code;
    }

    /**
     * Registers one name per code. Codes 14, 15, 23, 28 and 40 get no entry here and are handled
     * by the aliases in numberingFormat. Code 255 maps to the empty string, the same value that
     * numberingFormat passes as its default.
     */
    private static void registerFormats()
    {
        formatTable.put(0, "1");
        formatTable.put(1, "I");
        formatTable.put(2, "i");
        formatTable.put(3, "A");
        formatTable.put(4, "a");
        formatTable.put(5, "1st, 2nd, 3rd, ...");
        formatTable.put(6, "One, Two, Three, ...");
        formatTable.put(7, "First, Second, Third, ...");
        formatTable.put(8, "1, A, B, ...");
        formatTable.put(9, "*, \u2020, \u2021, ...");
        formatTable.put(10, "\u4e00, \u4e00\u3007, \u4e00\u3007\u3007, ...");
        formatTable.put(11, "\u4e00, \u4e8c, \u4e09, ...");
        formatTable.put(12, "\uff71, \uff72, \uff73, ...");
        formatTable.put(13, "\uff72, \uff9b, \uff8a, ...");
        formatTable.put(16, "\u58f1, \u5f10, \u53c2, ...");
        formatTable.put(17, "\u4e00, \u4e8c, \u4e09, \u4e07, ...");
        formatTable.put(18, "\u2460, \u2461, \u2462, ...");
        formatTable.put(19, "\uff11, \uff12, \uff13, ...");
        formatTable.put(20, "\u30a2, \u30a4, \u30a6, ...");
        formatTable.put(21, "\u30a4, \u30ed, \u30cf, ...");
        formatTable.put(22, "01, 02, 03, ...");
        formatTable.put(24, "\uac00, \ub098, \ub2e4, ...");
        formatTable.put(25, "\u3131, \u3134, \u3137, ...");
        formatTable.put(26, "\u2488, \u2489, \u248a, ...");
        formatTable.put(27, "\u2474, \u2475, \u2476, ...");
        formatTable.put(29, "\u3220, \u3221, \u3222, ...");
        formatTable.put(30, "\u7532, \u4e59, \u4e19, ...");
        formatTable.put(31, "\u5b50, \u4e11, \u5bc5, ...");
        formatTable.put(32, "\u7532\u5b50, \u4e59\u4e11, \u4e19\u5bc5, ...");
        formatTable.put(33, "\u4e00, \u5341, \u4e00\u25cb\u25cb(\u7e41), ...");
        formatTable.put(34, "\u58f9, \u8cb3, \u53c3, ...");
        formatTable.put(35, "\u4e00, \u5341, \u4e00\u767e(\u7e41), ...");
        formatTable.put(36, "\u4e00, \u4e00\u25cb, \u4e00\u25cb\u25cb(\u7e41), ...");
        formatTable.put(37, "\u4e00, \u5341, \u4e00\u25cb\u25cb(\u7b80), ...");
        formatTable.put(38, "\u58f9, \u8d30, \u53c1, ...");
        formatTable.put(39, "\u4e00, \u5341, \u4e00\u767e(\u7b80), ...");
        formatTable.put(41, "\uc77c, \uc77c\uc601, \uc77c\uc601\uc601, ...");
        formatTable.put(42, "\uc77c, \uc774, \uc0bc, ...");
        formatTable.put(43, "\ud558\ub098, \ub458, \uc14b, ...");
        formatTable.put(44, "\u4e00, \u4e00\u96f6, \u4e00\u96f6\u96f6, ...");
        formatTable.put(45, "\u05d0, \u05d9, \u05e7, ...");
        formatTable.put(46, "\u0623, \u0628, \u062a, ...");
        formatTable.put(47, "\u05d0, \u05d1, \u05d2, ...");
        formatTable.put(48, "\u0623, \u0628, \u062c, ...");
        formatTable.put(49, "\u0915, \u0916, \u0917, ...");
        formatTable.put(50, "\u0905, \u0906, \u0907, ...");
        formatTable.put(51, "\u0967, \u0968, \u0969, ...");
        formatTable.put(52, "\u090f\u0915, \u0926\u094b, \u0924\u0940\u0928, ...");
        formatTable.put(53, "\u0e01, \u0e02, \u0e04, ...");
        formatTable.put(54, "\u0e51, \u0e52, \u0e53, ...");
        formatTable.put(55, "\u0e2b\u0e19\u0e36\u0e48\u0e07, \u0e2a\u0e2d\u0e07, \u0e2a\u0e32\u0e21, ...");
        formatTable.put(56, "m\u00f4\u0323t, hai, ba, ...");
        formatTable.put(57, "- 1 -, - 2 -, - 3 -, ...");
        formatTable.put(58, "\u0430, \u0431, \u0432, ...");
        formatTable.put(59, "\u0410, \u0411, \u0412, ...");
        formatTable.put(255, "");
    }

    /**
     * This field initializer must stay above the static block, because Java runs static
     * initializers in textual order; if the block came first, registerFormats would find the field
     * null.
     */
    private static EnumTable formatTable = new EnumTable(true);

    static { registerFormats(); }
}
