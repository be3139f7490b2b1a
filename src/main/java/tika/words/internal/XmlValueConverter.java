/*
 * Converts between XML text and typed values. resolveType maps System.* type names to Java
 * classes, and parseValue then picks a parser by class, including ones for booleans, xs:duration
 * text and characters. encodeName and encodeNCName escape characters not allowed in XML names as
 * _xHHHH_ or _xHHHHHHHH_ runs. The format methods turn numbers, booleans and date-time values back
 * into text, with floats and doubles going through a per-thread DecimalFormat.
 */
package tika.words.internal;

import java.math.BigDecimal;
import java.net.URI;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public final class XmlValueConverter {
    /**
     * Only 1 and true, after trimming and ignoring case, give true; 0, false and any other text
     * all give false.
     */
    public static boolean parseBoolean(String s) {
        String vs = s.trim().toLowerCase();
        if ("1".equals(vs))
            return true;
        if ("true".equals(vs))
            return true;
        if ("0".equals(vs))
            return false;
        if ("false".equals(vs))
            return false;
        return false;
    }

    /**
     * Wraps the raw text in a BinaryAttrValue without checking it.
     */
    private static BinaryAttrValue parseQualifiedName(String value) {
        return new BinaryAttrValue(value);
    }

    /**
     * Reads an optional minus and a P, then digit runs each ended by a designator, with T
     * switching to the time part. Years count 365 days, and months count 365 per full 12 plus 30
     * for each left over, so P1Y14M gives 365 + 425 = 790 days.
     */
    private static Duration parseDuration(String value) {
        value = value.trim();
        if (value.length() == 0)
            throw new IllegalArgumentException("Invalid format string for duration schema datatype.");
        boolean isNegative = false;
        int i;
        if (value.charAt(i = 0) == '-') {
            isNegative = true;
            i++;
        }
        if (value.charAt(i) != 'P')
            throw new IllegalArgumentException("Invalid format string for duration schema datatype.");
        i++;
        int value1 = 0;
        int longValue1 = 0, longValue2 = 0, longValue3 = 0;
        long longValue = 0L;
        // names holds the last component read (1 = years ... 8 = seconds), k marks the time part
        int names = 0;
        int k = 0;
        int len = 0;
        boolean error = false;
        // The loop update moves i just past the designator, so i marks where the next digit run
        // starts; the parse below reuses i to hold the number until then.
        for (int j = i; j < value.length(); i = ++j) {
            if (value.charAt(j) == 'T') {
                names = 4;
                k = 1;
                continue;
            }
            while (j < value.length() && value.charAt(j) >= '0' && '9' >= value.charAt(j))
                j++;
            // Fraction digits after a dot are scaled to exactly seven, truncating or padding, so
            // .5 becomes 5000000 and .123456789 becomes 1234567.
            if (names == 7)
                len = j - i;
            i = Integer.parseInt(value.substring(i, i + j - i));
            if (names == 7) {
                while (len > 7) {
                    i /= 10;
                    len--;
                }
                while (len < 7) {
                    i *= 10;
                    len++;
                }
            }
            // A designator must come after the last one read in the order, or error is set: M
            // before any D or T means months, M after T means minutes, and S after a dot takes the
            // fraction instead of whole seconds.
            switch (value.charAt(j)) {
                case 'Y':
                    value1 += i * 365;
                    if (names <= 0) {
                        names = 1;
                        break;
                    }
                    error = true;
                    break;
                case 'M':
                    if (names < 2) {
                        value1 += 365 * (i / 12) + 30 * (i % 12);
                        names = 2;
                        break;
                    }
                    if (k != 0 && names < 6) {
                        longValue3 = i;
                        names = 6;
                        break;
                    }
                    error = true;
                    break;
                case 'D':
                    value1 += i;
                    if (names <= 2) {
                        names = 3;
                        break;
                    }
                    error = true;
                    break;
                case 'H':
                    longValue1 = i;
                    if (k != 0 && names <= 4) {
                        names = 5;
                        break;
                    }
                    error = true;
                    break;
                case 'S':
                    if (names == 7) {
                        longValue = i;
                    } else {
                        longValue2 = i;
                    }
                    if (k != 0 && names <= 7) {
                        names = 8;
                        break;
                    }
                    error = true;
                    break;
                // The digits before a dot are the whole seconds; the fraction is read on the next
                // pass.
                case '.':
                    if (names > 7)
                        error = true;
                    longValue2 = i;
                    names = 7;
                    break;
                default:
                    error = true;
                    break;
            }
            if (error)
                break;
        }
        // A bad order throws IllegalStateException, while empty text or a missing P throws
        // IllegalArgumentException. The Duration takes days, hours, minutes and whole seconds, and
        // the scaled fraction is added to its ticks before the sign, so -PT1.5S negates one
        // second's ticks plus 5000000.
        if (error)
            throw new IllegalStateException("Invalid format string for duration schema datatype.");
        Duration dur = new Duration(value1, longValue1, longValue3, longValue2);
        if (!isNegative)
            return Duration.fromTicks(dur.getTicks() + longValue);
        return Duration.fromTicks(-(dur.getTicks() + longValue));
    }

    private static Character parseChar(String s) {
        return s.charAt(0);
    }

    /**
     * Several names share a class: signed and unsigned integer names of one width map to the same
     * boxed type, System.TimeSpan and System.DateTime both give Date, and
     * System.Numerics.BigInteger gives BigDecimal.
     */
    private static final Map<String, Class> typeNames = new HashMap<String, Class>() {
        {
            put("System.Type", Class.class);
            put("System.Boolean", Boolean.class);
            put("System.Byte", Byte.class);
            put("System.SByte", Byte.class);
            put("System.Char", Character.class);
            put("System.Decimal", BigDecimal.class);
            put("System.Double", Double.class);
            put("System.Single", Float.class);
            put("System.Int32", Integer.class);
            put("System.UInt32", Integer.class);
            put("System.Int64", Long.class);
            put("System.UInt64", Long.class);
            put("System.Object", Object.class);
            put("System.Int16", Short.class);
            put("System.UInt16", Short.class);
            put("System.String", String.class);
            put("System.Int8", Byte.class);
            put("System.UInt8", Byte.class);
            put("System.TimeSpan", Date.class);
            put("System.DateTime", Date.class);
            put("System.Uri", URI.class);
            put("System.Guid", UUID.class);
            put("System.Numerics.BigInteger", BigDecimal.class);
        }
    };

    /**
     * Cuts at the first comma past position 0, so "System.Int32, extra" looks up System.Int32 and
     * gives Integer. Null or empty input gives null, and any name not in the table gives String.
     */
    public static Class resolveType(String typeName) {
        if (typeName == null || ""
                .equals(typeName))
            return null;
        int pos;
        typeName = ((pos = typeName.indexOf(",")) > 0) ? typeName
                .substring(0, pos) : typeName;
        Class type;
        if ((type = typeNames.get(typeName)) != null)
            return type;
        return String.class;
    }

    /**
     * Accepts boxed and primitive classes alike. A null type, String, or any class without a
     * branch here, including Date, BigDecimal, URI and UUID from resolveType, returns the text
     * unchanged; the numeric parsers throw NumberFormatException on bad text.
     */
    public static Object parseValue(Class type, String value) {
        if (type == null || type == String.class)
            return value;
        if (type == Byte.class || type == byte.class)
            return Byte.parseByte(value);
        if (type == Short.class || type == short.class)
            return Short.parseShort(value);
        if (type == Integer.class || type == int.class)
            return Integer.parseInt(value);
        if (type == Long.class || type == long.class)
            return Long.parseLong(value);
        if (type == Float.class || type == float.class)
            return Float.parseFloat(value);
        if (type == Double.class || type == double.class)
            return Double.parseDouble(value);
        if (type == Character.class || type == char.class)
            return parseChar(value);
        if (type == DateTimeValue.class)
            return DateTimeValue.parse(value);
        if (type == Boolean.class || type == boolean.class)
            return parseBoolean(value);
        if (type == Duration.class)
            return parseDuration(value);
        if (type == BinaryAttrValue.class)
            return parseQualifiedName(value);
        if (type == byte[].class)
            return CollectionUtil.parseBytes(value);
        return value;
    }

    public static String encodeName(String name) {
        return encodeChars(name, true, true);
    }

    /**
     * Same escaping as encodeName, but characters are checked against the NCName rules instead of
     * the Name rules.
     */
    public static String encodeNCName(String name) {
        return encodeChars(name, true, false);
    }

    /**
     * The builder is made only once a character needs escaping: j is the first index not yet
     * appended and copied is the scan position, so when nothing is escaped j stays 0 and name
     * itself is returned. Example: 1a gives _x0031_a and "a b" gives a_x0020_b.
     */
    private static String encodeChars(String name, boolean encodeUnderscores, boolean allowColons) {
        if (MessageFormatter.isNullOrEmpty(name))
            return name;
        StringBuilder sb = null;
        int total = name.length();
        int copied = 0;
        int j = 0;
        int underscore = name.indexOf('_');
        MatchCollection mc = null;
        Iterator mcenu = null;
        // Underscores already starting an _xHHHH_ escape get escaped themselves
        if (underscore >= 0) {
            // The lookbehind needs an underscore before the x, so a match index minus 1 is that
            // underscore's position. Example: a_x0041_ becomes a_x005F_x0041_, which keeps the
            // original text when decoded.
            mc = new RegexPattern("(?<=_)[Xx]([0-9a-fA-F]{4}|[0-9a-fA-F]{8})_").matchFrom(name, underscore);
            mcenu = mc.iterator();
        }
        int nextXMatch = -1;
        if (mcenu != null && mcenu.hasNext())
            nextXMatch = ((RegexMatcher) mcenu.next()).getIndex() - 1;
        // The first character is checked against the stricter start-character rule or escaped when
        // it opens an escape-like run; a leading colon is left to the loop when colons are not
        // allowed.
        if (!XmlCharType.isNameStartChar(name.charAt(0)) && (allowColons || name.charAt(0) != ':')
                || nextXMatch == 0) {
            sb = new StringBuilder(total + 20);
            sb.append("_x");
            // A high and low surrogate pair becomes one code point written with eight hex digits
            // and consumes both chars; any other char is written with four.
            if (total > 1 && XmlCharType.isHighSurrogate(name
                    .charAt(0)) && XmlCharType.isLowSurrogate(name.charAt(1))) {
                char hs = name.charAt(0);
                char ls = name.charAt(1);
                int fullChar = XmlCharType.combineSurrogates(ls, hs);
                sb.append(String.format("%08X", new Object[] {Integer.valueOf(fullChar)}));
                copied++;
                j = 2;
            } else {
                sb.append(String.format("%04X", new Object[] {Integer.valueOf(name.charAt(0))}));
                j = 1;
            }
            sb.append("_");
            copied++;
            if (nextXMatch == 0 && mcenu.hasNext())
                nextXMatch = ((RegexMatcher) mcenu.next()).getIndex() - 1;
        }
        while (copied < total) {
            if ((allowColons && !XmlCharType.isNameChar(name.charAt(copied)))
                    || (!allowColons && !XmlCharType.isNCNameChar(name.charAt(copied)))
                    || nextXMatch == copied) {
                if (sb == null)
                    sb = new StringBuilder(total + 20);
                if (nextXMatch == copied && mcenu.hasNext())
                    nextXMatch = ((RegexMatcher) mcenu.next()).getIndex() - 1;
                // Appends the unescaped run since the last escape before this character's escape.
                sb.append(name, j, j + copied - j);
                sb.append("_x");
                // Same pair handling as for the first character; the extra copied++ skips the low
                // surrogate.
                if (total > copied + 1 && XmlCharType.isHighSurrogate(name
                        .charAt(copied)) && XmlCharType.isLowSurrogate(name.charAt(copied + 1))) {
                    char hs = name.charAt(copied);
                    char ls = name.charAt(copied + 1);
                    int fullChar = XmlCharType.combineSurrogates(ls, hs);
                    sb.append(String.format("%08X", new Object[] {Integer.valueOf(fullChar)}));
                    j = copied + 2;
                    copied++;
                } else {
                    sb.append(String.format("%04X", new Object[] {Integer.valueOf(name.charAt(copied))}));
                    j = copied + 1;
                }
                sb.append("_");
            }
            copied++;
        }
        if (j == 0)
            return name;
        if (j < total)
            sb.append(name, j, j + total - j);
        return sb.toString();
    }

    /**
     * Adjusts the value by kind before formatting: 0 and 1 go through DateTimeValue.withKind with
     * 2 and 1, 2 rebuilds it from its ticks with 0, 3 leaves it unchanged, and any other kind
     * throws IllegalArgumentException.
     */
    public static String formatDateTime(DateTimeValue value, int kind) {
        switch (kind) {
            case 0:
                value = DateTimeValue.withKind(value, 2L);
                break;
            case 1:
                value = DateTimeValue.withKind(value, 1L);
                break;
            case 2:
                value = new DateTimeValue(value.getTicks(), 0L);
                break;
            case 3:
                break;
            default:
                throw new IllegalArgumentException("Unexpected DateTimeKind value.");
        }
        XsdDateTime xsd = new XsdDateTime(value, XsdDateTime.DateTimeKind.DateTime);
        return xsd.toString();
    }

    /**
     * Kept per thread because DecimalFormat is not thread-safe. The pattern gives up to 18
     * fraction digits without an exponent, so 1.50 formats as "1.5". The symbols come from the root
     * locale, so the decimal separator is always a period.
     */
    private static final ThreadLocal<DecimalFormat> decimalFormat = new ThreadLocal() {
        private static DecimalFormat createFormat() {
            DecimalFormat format = DecimalFormats.forLocale((CalendarFactory.current()).getLocale());
            format.applyPattern("0.##################");
            format.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.ROOT));
            return format;
        }

        @Override
        protected final Object initialValue() {
            return createFormat();
        }
    };

    public static String formatLong(Long value) {
        return value.toString();
    }

    public static String formatInt(Integer value) {
        return Integer.toString(value.intValue());
    }

    /**
     * Formats through this thread's format, so 2.5F gives 2.5 and 3.0F gives 3.
     */
    public static String formatFloat(Float value) {
        return (decimalFormat.get()).format(value);
    }

    public static String formatDouble(Double value) {
        return (decimalFormat.get()).format(value);
    }

    public static String formatBoolean(Boolean value) {
        return Boolean.toString(value.booleanValue());
    }
}
