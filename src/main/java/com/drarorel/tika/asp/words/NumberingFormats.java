/*
 * Maps integer numbering format codes to pattern strings that describe how list numbers look, and
 * back again, using one lookup table filled by the static initializer when the class loads.
 * numberingPattern first folds a few codes onto the code whose pattern they share, then looks the
 * pattern up by code. indexOfPattern does the reverse lookup by pattern string. Both methods read
 * the shared table only after loading has filled it, so no call order is needed.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.FontTable;

/**
* Contains matching between the numbering pattern descriptions and special codes.
*/
final class NumberingFormats
{
    /**
    * Matches the number format code to a pattern string that defines how list numbers are displayed.
    * Some numbering formats share the pattern of another format.
    */
    static String numberingPattern(int numFormat)
    {
        // Works on a copy so the caller's code is only remapped for the lookup. For example, 23
        // becomes key 0 and yields "1".
        int key = numFormat;

        // Codes with no case here pass through unchanged.
        switch (key)
        {
            // Code 14 has no entry of its own in the table, so without this remap it would fall to
            // the empty default.
            case 14:
                key = 19;
                break;

            // Codes 15, 23 and 40 are not registered and borrow the pattern of code 0.
            case 15:
            case 23:
            case 40:
                key = 0;
                break;

            // Code 28 is not registered and borrows the pattern of code 18.
            case 28:
                key = 18;
                break;
        }

        // Unknown codes yield an empty pattern.
        return numberFormats.getName(key, "");
    }

    /**
    * Translates a numbering pattern described by a pattern string into a numbering format code.
    * Returns 0xff when the pattern is unknown.
    */
    static int indexOfPattern(String numberingFormat)
    {
        // Only registered codes can come back, so the aliased codes 14, 15, 23, 28 and 40 never
        // round-trip. For example, the pattern of 23 maps back to 0. The empty pattern returns
        // 0xff, both through its entry and through the default.
        return numberFormats.getValue(numberingFormat, 0xff);
    }

    /**
     * Gaps in the code sequence (14, 15, 23, 28, 40) are left unregistered on purpose, because
     * numberingPattern remaps them before lookup.
     */
    private static void registerFormats()
    {
        numberFormats.add(0, "1");
        numberFormats.add(1, "I");
        numberFormats.add(2, "i");
        numberFormats.add(3, "A");
        numberFormats.add(4, "a");
        numberFormats.add(5, "1st, 2nd, 3rd, ...");
        numberFormats.add(6, "One, Two, Three, ...");
        numberFormats.add(7, "First, Second, Third, ...");
        numberFormats.add(8, "1, A, B, ...");
        numberFormats.add(9, "*, \u2020, \u2021, ...");
        numberFormats.add(10, "\u4E00, \u4E00\u3007, \u4E00\u3007\u3007, ...");
        numberFormats.add(11, "\u4E00, \u4E8C, \u4E09, ...");
        numberFormats.add(12, "\uFF71, \uFF72, \uFF73, ...");
        numberFormats.add(13, "\uFF72, \uFF9B, \uFF8A, ...");
        numberFormats.add(16, "\u58F1, \u5F10, \u53C2, ...");
        numberFormats.add(17, "\u4E00, \u4E8C, \u4E09, \u4E07, ...");
        numberFormats.add(18, "\u2460, \u2461, \u2462, ...");
        numberFormats.add(19, "\uFF11, \uFF12, \uFF13, ...");
        numberFormats.add(20, "\u30A2, \u30A4, \u30A6, ...");
        numberFormats.add(21, "\u30A4, \u30ED, \u30CF, ...");
        numberFormats.add(22, "01, 02, 03, ...");
        numberFormats.add(24, "\uAC00, \uB098, \uB2E4, ...");
        numberFormats.add(25, "\u3131, \u3134, \u3137, ...");
        numberFormats.add(26, "\u2488, \u2489, \u248A, ...");
        numberFormats.add(27, "\u2474, \u2475, \u2476, ...");
        numberFormats.add(29, "\u3220, \u3221, \u3222, ...");
        numberFormats.add(30, "\u7532, \u4E59, \u4E19, ...");
        numberFormats.add(31, "\u5B50, \u4E11, \u5BC5, ...");
        numberFormats.add(32, "\u7532\u5B50, \u4E59\u4E11, \u4E19\u5BC5, ...");
        numberFormats.add(33, "\u4E00, \u5341, \u4E00\u25CB\u25CB(\u7E41), ...");
        numberFormats.add(34, "\u58F9, \u8CB3, \u53C3, ...");
        numberFormats.add(35, "\u4E00, \u5341, \u4E00\u767E(\u7E41), ...");
        numberFormats.add(36, "\u4E00, \u4E00\u25CB, \u4E00\u25CB\u25CB(\u7E41), ...");
        numberFormats.add(37, "\u4E00, \u5341, \u4E00\u25CB\u25CB(\u7B80), ...");
        numberFormats.add(38, "\u58F9, \u8D30, \u53C1, ...");
        numberFormats.add(39, "\u4E00, \u5341, \u4E00\u767E(\u7B80), ...");
        numberFormats.add(41, "\uC77C, \uC77C\uC601, \uC77C\uC601\uC601, ...");
        numberFormats.add(42, "\uC77C, \uC774, \uC0BC, ...");
        numberFormats.add(43, "\uD558\uB098, \uB458, \uC14B, ...");
        numberFormats.add(44, "\u4E00, \u4E00\u96F6, \u4E00\u96F6\u96F6, ...");
        numberFormats.add(45, "\u05D0, \u05D9, \u05E7, ...");
        numberFormats.add(46, "\u0623, \u0628, \u062A, ...");
        numberFormats.add(47, "\u05D0, \u05D1, \u05D2, ...");
        numberFormats.add(48, "\u0623, \u0628, \u062C, ...");
        numberFormats.add(49, "\u0915, \u0916, \u0917, ...");
        numberFormats.add(50, "\u0905, \u0906, \u0907, ...");
        numberFormats.add(51, "\u0967, \u0968, \u0969, ...");
        numberFormats.add(52, "\u090F\u0915, \u0926\u094B, \u0924\u0940\u0928, ...");
        numberFormats.add(53, "\u0E01, \u0E02, \u0E04, ...");
        numberFormats.add(54, "\u0E51, \u0E52, \u0E53, ...");
        numberFormats.add(55, "\u0E2B\u0E19\u0E36\u0E48\u0E07, \u0E2A\u0E2D\u0E07, \u0E2A\u0E32\u0E21, ...");
        numberFormats.add(56, "m\u00F4\u0323t, hai, ba, ...");
        numberFormats.add(57, "- 1 -, - 2 -, - 3 -, ...");
        numberFormats.add(58, "\u0430, \u0431, \u0432, ...");
        numberFormats.add(59, "\u0410, \u0411, \u0412, ...");
        // Registering 0xff with an empty pattern makes numberingPattern(0xff) and
        // indexOfPattern("") agree with the fallback values.
        numberFormats.add(0xff, "");
    }

    /**
     * This initializer must stay above the static block, because Java runs static initializers in
     * textual order and registerFormats would otherwise meet a null table.
     */
    private static FontTable numberFormats = new FontTable(true);

    // Static constructor.
    static
    {
        // Runs once when the class loads, after the table field has been assigned.
        registerFormats();
    }
}
