/*
 * Static helpers that convert between model values and their text forms: placeholder-based list
 * number formats, hex integers and byte runs, colors written as "auto", six-digit RGB or a name,
 * packed "high.low" pairs, on/off literals, border side names mapped to ids, and lengths between
 * numbered unit types. No method keeps state between calls; the only shared data are the constant
 * border keyword table and the '#' trim set used by parseColor. Unit conversion always passes
 * through points, so any two supported unit types convert with one divide and one multiply.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Color2;
import com.drarorel.tika.asp.words.internal.IntParser;
import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NamedColorTable;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.ResourceLoader;
import com.drarorel.tika.asp.words.internal.StringUtil2;

final class SdtLockMode {
    /**
     * The text each pass inserts is '%' plus a digit, with no char below 9, so a later pass never
     * rewrites what an earlier pass put in.
     */
    static String escapeControlChars(String value) {
        // Replace the placeholder chars 0..8 with %1..%9
        for (int c = 0; c < 9; c++) {
            value = value.replace(Character.toString((char) c), placeholder(c));
        }

        return value;
    }

    /**
     * Each entry of the pattern is a level char (code 0..8) followed by at most one separator char
     * above 8, and it becomes "%n:start:style:" plus that separator. For example, char 0, '.',
     * char 1 with start values {1,1} and styles {0,0} gives "%1:1:0:.%2:1:0:".
     */
    static String describeNumberFormat(ListLevelProperties numberFormatCollection) {
        String pattern = numberFormatCollection.getNumberFormat();
        int[] indents = numberFormatCollection.getStartAt();
        int[] styles = numberFormatCollection.getNumberStyles();

        StringBuilder sb = new StringBuilder();

        // i walks the pattern while idx counts entries, so indents and styles need one element per
        // level char; a char of 8 or less right after a level char is not a separator and starts
        // the next entry instead.
        for (int i = 0, idx = 0; i < pattern.length(); idx++) {
            // The level char is widened to int, so char 0 gives "%1" and char 8 gives "%9".
            NodeUtils.append(sb, placeholder(pattern.charAt(i++)));
            NodeUtils.append(sb, ":");
            NodeUtils.append(sb, IntParser.intToString(indents[idx]));
            NodeUtils.append(sb, ":");
            NodeUtils.append(sb, IntParser.intToString(styles[idx]));
            NodeUtils.append(sb, ":");

            if (i < pattern.length()) {
                char c = pattern.charAt(i);
                if (c > 8) {
                    sb.append(c);
                    i++;
                }
            }
        }

        return sb.toString();
    }

    private static String placeholder(int idx) {
        return MessageFormatter.format("%{0}", idx + 1);
    }

    static String joinIntegers(int[] items) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < items.length; i++) {
            NodeUtils.append(sb, IntParser.intToString(items[i]));
            sb.append(',');
        }

        // Removes the comma left after the last number: {1,2} builds "1,2," and returns "1,2"; an
        // empty array never enters the loop and yields "".
        if (sb.length() > 0) {
            sb.setLength(sb.length() - 1);
        }

        return sb.toString();
    }

    static String readIntField(byte[] buffer, int startIndex) {
        return StringUtil2.bytesToHex(buffer, startIndex, 4, true);
    }

    static String toHexString(int value) {
        return IntParser.intToHex(value);
    }

    static String objectToHex(Object value) {
        // Any argument that is not an Integer, null included, leaves the result null.
        String result = null;
        if (value instanceof Integer) {
            result = IntParser.intToHex((Integer) value);
        }

        return result;
    }

    static int parseHex(String value) {
        return IntParser.parseHexNumber(value);
    }

    static int parseHexInt(String value) {
        return IntParser.parseHex(value);
    }

    static int parseHexLast8(String value) {
        // Only the last eight hex digits are kept, the most an int holds, so "1234567890" is
        // parsed as "34567890".
        if (value.length() > 8) {
            value = value.substring(value.length() - 8);
        }
        return IntParser.parseHex(value);
    }

    static byte[] decodeTenBytes(String value, int position) {
        byte[] result = StringUtil2.hexToBytes(value);

        // The result always has exactly ten bytes: a shorter decode is copied into a zero-filled
        // array, e.g. four bytes then six zeros, and a longer one is cut to its first ten.
        if (result.length == 10)
            return result;

        byte[] newResult = new byte[10];
        System.arraycopy(result, 0, newResult, 0, Math.min(10, result.length));

        return newResult;
    }

    static void writeHexReversed(String value, byte[] buffer, int startIndex) {
        // Each two-digit pair becomes one byte written from the end backwards, so "0A0B" with
        // startIndex 0 sets buffer[1] to 0x0A and buffer[0] to 0x0B; an odd length makes the final
        // substring run past the end of the string.
        for (int i = startIndex + value.length() / 2 - 1, i2 = 0; i2 < value.length(); i2 += 2) {
            buffer[i--] = (byte) IntParser.parseHex(value.substring(i2, i2 + 2));
        }
    }

    static String colorToString(Color2 color) {
        if (color.isEmpty())
            return "auto";

        // substring(2) drops the first two hex digits, the alpha byte when the ARGB hex has eight
        // digits, so 0xFF112233 gives "112233".
        return IntParser.intToHex(color.toArgb()).substring(2);
    }

    static Color2 parseColor(String value) {
        // Lowercasing first makes the "auto" test case-insensitive and hands lowercase text to the
        // name lookup.
        value = value.toLowerCase();

        if ("auto".equals(value))
            return Color2.EMPTY;

        // Trims '#' so "#ff0000" is tested as "ff0000"; text that is not exactly six hex digits
        // after that goes to the color name table.
        value = MessageFormatter.trim(value, separatorChars);

        if (isHexColor(value))
            return parseRgbHex(value);

        return NamedColorTable.fromName(value);
    }

    private static Color2 parseRgbHex(String colorValue) {
        int rgb = IntParser.parseHex(colorValue);
        // Alpha is fixed at 255; "ff8000" splits into red 255, green 128 and blue 0.
        return new Color2(255,                      // opaque
                (rgb >> 16) & 0xFF,       // r
                (rgb >> 8) & 0xFF,        // g
                (rgb) & 0xFF);            // b
    }

    private static boolean isHexColor(String value) {
        // Only six digits count as RGB, so three-digit shorthand such as "fff" falls through to
        // the name lookup.
        if (value.length() != 6) {
            return false;
        }

        for (int i = 0; i < value.length(); i++) {
            if (!StringUtil2.isHexDigit(value.charAt(i))) {
                return false;
            }
        }

        return true;
    }

    static String formatTypedValue(int value) {
        // The arithmetic shift gives the high 16 bits and % 65536 the low 16, so 0x00020005
        // becomes "2.5"; for a negative value the remainder is zero or negative.
        int sty = value >> 16;
        int idx = value % 65536;
        return MessageFormatter.format("{0}.{1}", IntParser.intToString(sty),
                IntParser.intToStringInvariant(idx));
    }

    static int parsePackedPair(String value) {
        // Inverse of formatTypedValue for non-negative values: "2.5" gives 2 << 16 | 5 = 131077,
        // "2" gives 131072, and empty text gives 0; the low number is ORed in unmasked, so it must
        // fit in 16 bits to leave the high half intact.
        int result = 0;
        if (StringUtil2.isNotEmpty(value)) {
            String[] ids = MessageFormatter.split(value, '.');
            result = IntParser.parseInt(ids[0]) << 16;
            if (ids.length > 1) {
                result |= IntParser.parseInt(ids[1]);
            }
        }

        return result;
    }

    static String bytesToLines(byte[] buf) {
        return ResourceLoader.joinChunks(buf, "\n");
    }

    static int parseTrailingNumber(String value) {
        // Empty input returns Integer.MIN_VALUE instead of being parsed.
        if (!StringUtil2.isNotEmpty(value)) {
            return Integer.MIN_VALUE;
        }

        int i;
        // Walks back over the trailing run of digits and dots, so "Heading 12" leaves "12" for the
        // lenient parse; i ends at -1 when the whole string qualifies.
        for (i = value.length() - 1; i >= 0; i--) {
            if ((value.charAt(i) < '0' || value.charAt(i) > '9') && (value.charAt(i) != '.')) {
                break;
            }
        }

        value = value.substring(i + 1);

        return IntParser.parseIntLenient(value);
    }

    static void setMeasure(RunAttrCollection runProperties, int charProp, String value, boolean european) {
        // Empty text leaves the property unchanged; with european set the text is parsed as a
        // theme font, otherwise it is used as a font name.
        if (StringUtil2.isNotEmpty(value)) {
            runProperties.set(charProp, european ? FontRef.ofThemeFont(BooleanParser.parseThemeFont(value)) : FontRef.ofName(value));
        }
    }

    static boolean isBooleanLiteral(String value) {
        // Accepts exactly the literals XmlReader.parseOnOff understands, so callers can test first
        // and avoid its IllegalStateException; matching is case-sensitive.
        return "on".equals(value)
                || "1".equals(value)
                || "true".equals(value)
                || "t".equals(value)
                || "off".equals(value)
                || "0".equals(value)
                || "false".equals(value)
                || "f".equals(value);
    }

    /**
     * The position of each name is the index getBorderId switches on, so this order must stay in
     * step with its cases.
     */
    private final static KeywordTable borderNames =
            new KeywordTable("top", "bottom", "left", "start", "right", "end",
                    "tl2br", "tr2bl", "insideH", "insideV");

    static int getBorderId(String key) {
        int result;

        // The logical sides share ids with the physical ones: "start" maps like "left" and "end"
        // like "right"; a name outside the table throws.
        switch (borderNames.indexOf(key)) {
            case 0: {
                result = 3110;
                break;
            }
            case 1: {
                result = 3130;
                break;
            }
            case 2: {
                result = 3120;
                break;
            }
            case 3: {
                result = 3120;
                break;
            }
            case 4: {
                result = 3140;
                break;
            }
            case 5: {
                result = 3140;
                break;
            }
            case 6: {
                result = 3150;
                break;
            }
            case 7: {
                result = 3160;
                break;
            }
            case 8: {
                result = 3200;
                break;
            }
            case 9: {
                result = 3210;
                break;
            }
            default: {
                throw new IllegalStateException("Invalid border name.");
            }
        }

        return result;
    }

    static double convertUnits(double value, int fromType, int toType) {
        // Equal types return the value untouched; otherwise dividing by the source factor gives
        // points and multiplying by the target factor gives the result, e.g. 1 of type 3 is 1 /
        // (1/72) = 72 points, times 20 for type 7 gives 1440.
        if (fromType != toType) {
            double factor = unitToFactor(fromType);

            value = value / factor;

            factor = unitToFactor(toType);

            value = value * factor;
        }

        return value;
    }

    // Units per point.
    private static double unitToFactor(int type) {
        double factor;

        // Types 4 and 5 hold 25.4/72 and 2.54/72 per point and type 1 holds 1/12; XmlReader maps
        // "mm", "cm" and "pc"/"pi" to these. Any other type throws.
        switch (type) {
            case 1:
                factor = 1.0 / 12.0;
                break;
            case 2:
                factor = 1.0;
                break;
            case 3:
                factor = 1.0 / 72.0;
                break;
            case 4:
                factor = 0.35277777777777775;
                break;
            case 5:
                factor = 0.035277777777777776;
                break;
            case 6:
                factor = 2.0;
                break;
            case 7:
                factor = 20.0;
                break;
            case 8:
                factor = 100.0;
                break;
            case 9:
                factor = 12700.0;
                break;
            default:
                throw new IllegalStateException("Unsupported units.");
        }

        return factor;
    }

    static String getVmlShapeId(ShapeBase shape) {
        // Inline shapes get "i" and others "s", so an inline shape with id 5 gives "_x0000_i5".
        String type = (shape.isInline() ? "i" : "s");
        return MessageFormatter.format("_x0000_{0}{1}", type, IntParser.intToStringInvariant(shape.getId()));
    }

    /**
     * The only character parseColor trims from color text.
     */
    private static char[] separatorChars = {'#'};
}
