/*
 * Converts keyword attribute values into integer codes, one static method per attribute family
 * over a shared keyword table. Each method looks the string up by its position in the table and
 * maps known positions to codes. A keyword a method does not handle falls back to a fixed default
 * rather than failing. Some keywords, such as none, are shared by several methods, and each gives
 * its own code for them.
 */
package tika.words;

import tika.words.internal.KeywordTable;
import tika.words.internal.NumberParser;

final class ValueParsers
{
    /**
     * near-axis, near-axis-other-side, outside-end and outside-start give 0 to 3 in table order;
     * anything else gives 0, the same as near-axis.
     */
    static int parseLabelPlacement(String value)
    {
        switch (valueNames.indexOf(value))
        {
        case 0: return 0;
        case 1: return 1;
        case 2: return 2;
        case 3: return 3;
        default: return 0;
        }
    }

    /**
     * end gives Double.MAX_VALUE and start its negation; any other text is handed to
     * NumberParser.parseDouble.
     */
    static double parseBoundedDouble(String value)
    {
        switch (valueNames.indexOf(value))
        {
        case 4: return Double.MAX_VALUE;
        case 5: return -Double.MAX_VALUE;
        default: return NumberParser.parseDouble(value);
        }
    }

    /**
     * none, percentage, value and value-and-percentage give 0 to 3; an unknown keyword gives 0.
     */
    static int parseDataLabelType(String value)
    {
        switch (valueNames.indexOf(value))
        {
        case 6: return 0;
        case 7: return 1;
        case 8: return 2;
        case 9: return 3;
        default: return 0;
        }
    }

    /**
     * Codes do not follow table order: percentage gives 4, cell-range, constant and error-margin
     * give 1 to 3, and standard-deviation, standard-error and variance give 5 to 7; none and
     * unknown keywords give 0.
     */
    static int parseDataLabelFlags(String value)
    {
        switch (valueNames.indexOf(value))
        {
        case 6: return 0;
        case 7: return 4;
        case 10: return 1;
        case 11: return 2;
        case 12: return 3;
        case 13: return 5;
        case 14: return 6;
        case 15: return 7;
        default: return 0;
        }
    }

    /**
     * b-spline gives 1 and cubic-spline 2; none or anything else gives 0.
     */
    static int parseSplineType(String value)
    {
        switch (valueNames.indexOf(value))
        {
        case 16: return 1;
        case 17: return 2;
        default: return 0;
        }
    }

    /**
     * side-by-side, stagger-even and stagger-odd give 0, 1 and 2; an unknown keyword gives 0.
     */
    static int parseStaggering(String value)
    {
        switch (valueNames.indexOf(value))
        {
        case 18: return 0;
        case 19: return 1;
        case 20: return 2;
        default: return 0;
        }
    }

    /**
     * Thirteen keywords from avoid-overlap to top-right map to scattered codes, e.g. avoid-overlap
     * 1, center 2, top 3, near-origin 13; an unknown keyword gives 12, the same code as outside.
     */
    static int parseSymbolType(String value)
    {
        switch (valueNames.indexOf(value))
        {
        case 21: return 1;
        case 22: return 7;
        case 23: return 8;
        case 24: return 6;
        case 25: return 2;
        case 26: return 11;
        case 27: return 9;
        case 28: return 13;
        case 29: return 12;
        case 30: return 5;
        case 31: return 3;
        case 32: return 10;
        case 33: return 4;
        default: return 12;
        }
    }

    /**
     * none gives 0, then exponential, linear, logarithmic and power give 1 to 4.
     */
    static int parseAxisType(String value)
    {
        switch (valueNames.indexOf(value))
        {
        case 6: return 0;
        case 34: return 1;
        case 35: return 2;
        case 36: return 3;
        case 37: return 4;
        default: return 0;
        }
    }

    /**
     * columns gives 0 and rows 1; an unknown keyword gives 0, like columns.
     */
    static int parseGroupingType(String value)
    {
        switch (valueNames.indexOf(value))
        {
        case 38: return 0;
        case 39: return 1;
        default: return 0;
        }
    }

    /**
     * cuboid gives 0, which is also the default; cone gives 1, cylinder 2 and pyramid 3.
     */
    static int parseAlignment(String value)
    {
        switch (valueNames.indexOf(value))
        {
        case 40: return 1;
        case 41: return 0;
        case 42: return 2;
        case 43: return 3;
        default: return 0;
        }
    }

    /**
     * The code is the table position minus 43: square at 44 gives 1 and vertical-bar at 58 gives
     * 15; an unknown keyword gives 0.
     */
    static int parseColorIndex(String value)
    {
        switch (valueNames.indexOf(value))
        {
        case 44: return 1;
        case 45: return 2;
        case 46: return 3;
        case 47: return 4;
        case 48: return 5;
        case 49: return 6;
        case 50: return 7;
        case 51: return 8;
        case 52: return 9;
        case 53: return 10;
        case 54: return 11;
        case 55: return 12;
        case 56: return 13;
        case 57: return 14;
        case 58: return 15;
        default: return 0;
        }
    }

    /**
     * none gives 0, automatic 1, named-symbol 2 and image 3.
     */
    static int parseLineStyle(String value)
    {
        switch (valueNames.indexOf(value))
        {
        case 6: return 0;
        case 59: return 1;
        case 60: return 2;
        case 61: return 3;
        default: return 0;
        }
    }

    /**
     * at-labels gives 1 and at-axis 2; at-labels-and-axis and unknown keywords both give 0.
     */
    static int parseFillMode(String value)
    {
        switch (valueNames.indexOf(value))
        {
        case 62: return 1;
        case 63: return 2;
        case 64: return 0;
        default: return 0;
        }
    }

    /**
     * ignore, leave-gap and use-zero give 0, 1 and 2; an unknown keyword gives 0.
     */
    static int parseRotationMode(String value)
    {
        switch (valueNames.indexOf(value))
        {
        case 65: return 0;
        case 66: return 1;
        case 67: return 2;
        default: return 0;
        }
    }

    /**
     * Positions here are the case numbers used by every method above, so adding or reordering
     * entries changes their results.
     */
    private static final KeywordTable valueNames = new KeywordTable(
            "near-axis",
            "near-axis-other-side",
            "outside-end",
            "outside-start",
            "end",
            "start",
            "none",
            "percentage",
            "value",
            "value-and-percentage",
            "cell-range",
            "constant",
            "error-margin",
            "standard-deviation",
            "standard-error",
            "variance",
            "b-spline",
            "cubic-spline",
            "side-by-side",
            "stagger-even",
            "stagger-odd",
            "avoid-overlap",
            "bottom",
            "bottom-left",
            "bottom-right",
            "center",
            "inside",
            "left",
            "near-origin",
            "outside",
            "right",
            "top",
            "top-left",
            "top-right",
            "exponential",
            "linear",
            "logarithmic",
            "power",
            "columns",
            "rows",
            "cone",
            "cuboid",
            "cylinder",
            "pyramid",
            "square",
            "diamond",
            "arrow-down",
            "arrow-up",
            "arrow-right",
            "arrow-left",
            "bow-tie",
            "hourglass",
            "circle",
            "star",
            "x",
            "plus",
            "asterisk",
            "horizontal-bar",
            "vertical-bar",
            "automatic",
            "named-symbol",
            "image",
            "at-labels",
            "at-axis",
            "at-labels-and-axis",
            "ignore",
            "leave-gap",
            "use-zero");

}
