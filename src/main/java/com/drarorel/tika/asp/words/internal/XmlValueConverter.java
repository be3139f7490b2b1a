/*
 * Converts between strings and typed values for XML data. typeForName maps a type name, cut at its
 * first comma, to a Java class, and parseValue dispatches on that class to the matching parser,
 * including an XSD duration parser built as a state machine. The format methods go the other way,
 * using one DecimalFormat per thread for floating-point values. encodeName and encodeNmToken
 * escape characters not allowed in an XML name as _xHHHH_ sequences, and also escape the
 * underscore of any sequence already in that form so that it survives decoding.
 */
package com.drarorel.tika.asp.words.internal;

import java.math.BigDecimal;
import java.net.URI;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * 提供对于字符串和 XML 值之间转换的帮助。
 */
public final class XmlValueConverter {
    /**
     * Keys are type names as they appear before any comma; signed and unsigned variants share one
     * Java class, so System.UInt32 and System.Int32 both give Integer.
     */
    private static final Map<String, Class> typeNames = new HashMap<String, Class>() {{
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
    }};

    // 每个线程各自的十进制格式实例。
    private static final ThreadLocal<DecimalFormat> decimalFormat = new ThreadLocal() {
        @Override
        protected final Object initialValue() {
            // One instance per thread because DecimalFormat holds mutable state.
            return createDecimalFormat();
        }

        private static DecimalFormat createDecimalFormat() {
            DecimalFormat format = FieldLocator.forLocale(Locale.ROOT);
            // Allows up to 18 fraction digits and drops trailing zeros, so 2.50 formats as "2.5"
            // and 3.0 as "3". The decimal separator is always '.', whatever the locale.
            format.applyPattern("0.##################");
            return format;
        }
    };

    // 将字符串转换为 Boolean 值。
    // @param value 要转换的字符串。
    // @return 如果值为“1”或“true”（忽略大小写和首尾空白），则为 true；否则为 false。
    public static boolean parseBoolean(String value) {
        // Matching ignores case and surrounding whitespace, so " TRUE " is true; any other text,
        // such as yes, gives false, and a null value throws NullPointerException from trim.
        String text = value.trim().toLowerCase();
        if ("1".equals(text)) {
            return true;
        }
        if ("true".equals(text)) {
            return true;
        }
        if ("0".equals(text)) {
            return false;
        }
        if ("false".equals(text)) {
            return false;
        }
        return false;
    }

    // 返回由参数 v 指定的 Boolean 值的等效的 String 表示形式。
    // @Param value 一个 Boolean 值
    // @Return 如果 v 的值为 true，则为字符串“true”；如果 v 为 false，则为字符串“false”。
    public static String formatBoolean(Boolean value) {
        // A null argument throws NullPointerException.
        return value.toString();
    }

    // 返回由参数 VALUE 指定的双精度浮点数的等效的 String 表示形式。
    // @param value 双精度浮点数
    // @return 双精度浮点数的字符串表示形式
    public static String formatDouble(Double value) {
        // The pattern has no exponent part, so large values are written in full, for example 1e20
        // as 100000000000000000000, and digits past the eighteenth fraction place are rounded
        // away.
        return decimalFormat.get().format(value);
    }

    // 返回由参数 VALUE 指定的浮点数的等效的 String 表示形式。
    // @param value 浮点数
    // @return 单精度浮点数的等效 String 表示形式。
    public static String formatFloat(Float value) {
        // The Float is widened to double before formatting, so a value such as 0.1f prints with
        // the extra digits of its double form.
        return decimalFormat.get().format(value);
    }

    // 返回由参数value指定的32位带符号整数的等效的String表示形式。
    // @param value 32 位有符号整数。
    // @return 32位带符号整数的等效 String 表示形式。
    public static String formatInteger(Integer value) {
        return value.toString();
    }

    // 返回由参数value指定的64位带符号整数的等效的String表示形式。
    // @param value 64位带符号整数。
    // @return 64位带符号整数的等效String表示形式。
    public static String formatLong(Long value) {
        return value.toString();
    }

    // 返回由参数value指定的日期对象的等效的String表示形式。
    // @param value 日期对象。
    // @param dateTimeKind 指定时区值的其中一个。
    // @return 与日期对象 value 等效的字符串表示形式。
    // @throws java.lang.IllegalArgumentException 一个指定无效的 DateTimeKind 值。
    public static String formatDateTime(DateValue value, int dateTimeKind) {
        // Each accepted kind rewrites the value before formatting: 0 and 1 go through
        // DateValue.withKind with 2 and 1, 2 rebuilds the value from its ticks with kind 0, and 3
        // keeps it as given; any other number throws.
        switch (dateTimeKind) {
            case 0:
                value = DateValue.withKind(value, 2L);
                break;
            case 1:
                value = DateValue.withKind(value, 1L);
                break;
            case 2:
                value = new DateValue(value.getTicks(), 0L);
                break;
            case 3:
                break;
            default:
                throw new IllegalArgumentException("Unexpected DateTimeKind value.");
        }
        return new XsdDateTime(value, XsdDateTime.DateTimeType.DateTime).toString();
    }

    /**
     * Only the first character is used; an empty string throws StringIndexOutOfBoundsException.
     */
    private static Character toChar(String value) {
        return Character.valueOf(value.charAt(0));
    }

    private static ClassId toUri(String value) {
        return new ClassId(value);
    }

    // 将表示为字符串的 XSD 持续时间分析为 {@link com.drarorel.tika.asp.words.internal.ConnectionConfig}。
    // @param textDuration 表示为字符串的 XSD 持续时间。
    // @return {@link com.drarorel.tika.asp.words.internal.ConnectionConfig}。
    // @throws java.lang.IllegalArgumentException 无效持续时间值。
    // @throws java.lang.IllegalStateException 无效持续时间值。
    private static ConnectionConfig parseDuration(String textDuration) {
        textDuration = textDuration.trim();
        if (textDuration.length() == 0) {
            throw new IllegalArgumentException("Invalid format string for duration schema datatype.");
        }
        int i = 0;
        // An optional leading minus is remembered and applied to the total at the end; the P
        // designator must follow it.
        if (textDuration.charAt(0) == '-') {
            i = 1;
        }
        boolean isNegative = i == 1;
        if (textDuration.charAt(i) != 'P') {
            throw new IllegalArgumentException("Invalid format string for duration schema datatype.");
        }
        i++;
        int start = i;
        boolean isTime = false;
        int days = 0;
        int hours = 0;
        int minutes = 0;
        int seconds = 0;
        long fraction = 0L;
        boolean isWrong = false;
        // state records the last designator seen: 0 at the start, then Y 1, date M 2, D 3, T 4, H
        // 5, time M 6, the decimal point 7 and S 8; a designator out of this order marks the text
        // as wrong.
        int state = 0;
        while (i < textDuration.length()) {
            // T carries no number; it only switches M to mean minutes and moves to state 4.
            if (textDuration.charAt(i) == 'T') {
                isTime = true;
                state = 4;
                i++;
                start = i;
                continue;
            } else {
                // Reads the run of digits from start; an empty run makes parseInt throw
                // NumberFormatException, as for PD.
                while ((i < textDuration.length()) && (textDuration.charAt(i) >= '0') && ('9' >= textDuration.charAt(i))) {
                    i++;
                }
                int fractionDigits = 0;
                if (state == 7) {
                    fractionDigits = i - start;
                }
                int value = Integer.parseInt(textDuration.substring(start, start + i - start));
                if (state == 7) {
                    // After a decimal point the digits are scaled to exactly seven places: .5
                    // becomes 5000000 and .123456789 is cut to 1234567, a value later added
                    // straight to totalTicks().
                    while (fractionDigits > 7) {
                        value /= 10;
                        fractionDigits--;
                    }
                    while (fractionDigits < 7) {
                        value *= 10;
                        fractionDigits++;
                    }
                }
                // When the digits reach the end of the text with no designator after them, this
                // read runs past the end and throws StringIndexOutOfBoundsException.
                switch (textDuration.charAt(i)) {
                    case 'D':
                        days += value;
                        if (state > 2) {
                            isWrong = true;
                        } else {
                            state = 3;
                        }
                        break;
                    case 'M':
                        if (!isTime) {
                            if (state < 2) {
                                // Months become days at 365 per 12 months plus 30 per remaining
                                // month, so 14M adds 365 + 60 = 425 days.
                                days += value / 12 * 365 + value % 12 * 30;
                                state = 2;
                            } else {
                                isWrong = true;
                            }
                        } else if (state < 6) {
                            minutes = value;
                            state = 6;
                        } else {
                            isWrong = true;
                        }
                        break;
                    case 'Y':
                        days += value * 365;
                        if (state > 0) {
                            isWrong = true;
                        } else {
                            state = 1;
                        }
                        break;
                    case 'H':
                        // Hours and minutes are assigned rather than added, while years, months
                        // and days all accumulate into days.
                        hours = value;
                        if (!isTime || (state > 4)) {
                            isWrong = true;
                        } else {
                            state = 5;
                        }
                        break;
                    case 'S':
                        // In state 7 the digits before S are the scaled fraction; the whole
                        // seconds were already stored at the decimal point.
                        if (state == 7) {
                            fraction = value;
                        } else {
                            seconds = value;
                        }
                        if (!isTime || (state > 7)) {
                            isWrong = true;
                        } else {
                            state = 8;
                        }
                        break;
                    case '.':
                        if (state > 7) {
                            isWrong = true;
                        }
                        seconds = value;
                        state = 7;
                        break;
                    default:
                        isWrong = true;
                        break;
                }
            }
            if (isWrong) {
                break;
            }
            i++;
            start = i;
        }
        // Designator errors throw IllegalStateException, unlike the IllegalArgumentException used
        // for a missing P or empty text.
        if (isWrong) {
            throw new IllegalStateException("Invalid format string for duration schema datatype.");
        }
        ConnectionConfig result = new ConnectionConfig(days, hours, minutes, seconds);
        if (isNegative) {
            // The sign applies to the whole total, fraction included; -PT1.5S gives the negative
            // of the 1-second total plus 5000000.
            return ConnectionConfig.fromTotal(-(result.totalTicks() + fraction));
        }
        return ConnectionConfig.fromTotal(result.totalTicks() + fraction);
    }

    // 根据类型名称检索 类型。
    // @param typeName 名字。
    // @return 类型。
    public static Class typeForName(String typeName) {
        if ((typeName == null) || ("".equals(typeName))) {
            return null;
        }
        int i;
        // A comma at index 0 is not cut, so that text is looked up whole; "System.Int32, extra"
        // becomes System.Int32.
        if ((i = typeName.indexOf(",")) > 0) {
            typeName = typeName.substring(0, i);
        }
        Class localType;
        if ((localType = typeNames.get(typeName)) != null) {
            return localType;
        }
        // Unknown non-empty names fall back to String, so the value is later kept as text.
        return String.class;
    }

    // 解析值。
    // @param type 类型
    // @param value 值
    // @return 值对象。
    public static Object parseValue(Class type, String value) {
        // A null type, like String, returns the text unchanged; the checks below accept both
        // wrapper and primitive classes.
        if ((type == null) || (type == String.class)) {
            return value;
        }
        if ((type == Byte.class) || (type == Byte.TYPE)) {
            return Byte.valueOf(Byte.parseByte(value));
        }
        if ((type == Short.class) || (type == Short.TYPE)) {
            return Short.valueOf(Short.parseShort(value));
        }
        if ((type == Integer.class) || (type == Integer.TYPE)) {
            return Integer.valueOf(Integer.parseInt(value));
        }
        if ((type == Long.class) || (type == Long.TYPE)) {
            return Long.valueOf(Long.parseLong(value));
        }
        if ((type == Float.class) || (type == Float.TYPE)) {
            return Float.valueOf(Float.parseFloat(value));
        }
        if ((type == Double.class) || (type == Double.TYPE)) {
            return Double.valueOf(Double.parseDouble(value));
        }
        if ((type == Character.class) || (type == Character.TYPE)) {
            return toChar(value);
        }
        if (type == DateValue.class) {
            return DateValue.parse(value);
        }
        if ((type == Boolean.class) || (type == Boolean.TYPE)) {
            return parseBoolean(value);
        }
        if (type == ConnectionConfig.class) {
            return parseDuration(value);
        }
        if (type == ClassId.class) {
            return toUri(value);
        }
        if (type == byte[].class) {
            return NodeUtils.decodeBase64(value);
        }
        // Classes with no branch here, including BigDecimal, Date, URI and UUID from typeNames,
        // get the text back unchanged.
        return value;
    }

    // 以有效的 XML 名称对指定的字符串进行编码。
    // @param value 要编码的名称。
    // @return 经过编码的名称。
    public static String encodeName(String value) {
        // The third argument selects isNameChar for the characters after the first.
        return escapeXmlName(value, true, true);
    }

    // 以有效的 XML NmToken对指定的字符串进行编码。
    // @param value 要编码的名称。
    // @return 经过编码的名称。
    public static String encodeNmToken(String value) {
        // Passing false makes the characters after the first be checked with isNcNameChar.
        return escapeXmlName(value, true, false);
    }

    // 编码XML名称。
    // @param name 名字。
    // @param allowColon 如果设置为{@code true}，则答应用冒号（：）。
    // @return 编码名字。
    private static String escapeXmlName(String name, boolean maxLength, boolean allowColon) {
        if (MessageFormatter.isNullOrEmpty(name)) {
            return name;
        }
        int start = 0;
        int previous = 0;
        int length = name.length();
        StringBuilder writer = null;
        Iterator match = null;
        int matchIndex = -1;
        int index;
        if ((index = name.indexOf('_')) >= 0) {
            // The lookbehind matches an X, four or eight hex digits and an underscore only right
            // after an underscore, that is, an existing escape sequence.
            match = new RegexPattern("(?<=_)[Xx]([0-9a-fA-F]{4}|[0-9a-fA-F]{8})_").matchAll(name).iterator();
        }
        // matchIndex is set one before the match index, at the underscore opening that sequence;
        // that underscore is escaped itself so the name decodes back unchanged.
        if ((match != null) && (match.hasNext()))
            matchIndex = ((RegexMatcher) match.next()).getIndex() - 1;
        // 首字符不能作为名称开头，或它是已有转义序列前的下划线时，对其编码
        if (((!XmlChars2.isNameStartChar(name.charAt(0))) && (allowColon || (name.charAt(0) != ':')))
                || (matchIndex == 0)) {
            writer = new StringBuilder(length + 20);
            writer.append("_x");
            // A surrogate pair is written as one eight-digit code for the whole code point and
            // consumes both chars; any other char gets four hex digits.
            if ((length > 1) && (XmlChars2.isHighSurrogate(name.charAt(0))) &&
                    (XmlChars2.isLowSurrogate(name.charAt(1)))) {
                char ch = name.charAt(0);
                char ch2 = name.charAt(1);
                int ch3 = XmlChars2.toCodePoint(ch2, ch);
                writer.append(String.format("%08X", new Object[]{Integer.valueOf(ch3)}));
                start = 2;
                previous = 2;
            } else {
                writer.append(String.format("%04X", new Object[]{Integer.valueOf(name.charAt(0))}));
                start = 1;
                previous = 1;
            }
            writer.append("_");
            // When the first char was an escaped underscore, the matcher moves on to the next
            // sequence.
            if ((matchIndex == 0) && (match.hasNext())) {
                matchIndex = ((RegexMatcher) match.next()).getIndex() - 1;
            }
        }
        // Example: a_x0041_ has its underscore at 1 escaped, giving a_x005F_x0041_, and the rest
        // is copied as is.
        for (int i = start; i < length; i++) {
            if (((allowColon) && (!XmlChars2.isNameChar(name.charAt(i)))) || ((!allowColon) && (!XmlChars2.isNcNameChar(name.charAt(i)))) || (matchIndex == i)) {
                if (writer == null) {
                    writer = new StringBuilder(length + 20);
                }
                if ((matchIndex == i) && (match.hasNext())) {
                    matchIndex = ((RegexMatcher) match.next()).getIndex() - 1;
                }

                // Copies the unescaped run since the last escape before writing this one.
                writer.append(name, previous, previous + i - previous);
                writer.append("_x");
                if ((length > i + 1) && (XmlChars2.isHighSurrogate(name.charAt(i))) &&
                        (XmlChars2.isLowSurrogate(name.charAt(i + 1)))) {
                    char ch = name.charAt(i);
                    char ch2 = name.charAt(i + 1);
                    int ch3 = XmlChars2.toCodePoint(ch2, ch);
                    writer.append(String.format("%08X", new Object[]{Integer.valueOf(ch3)}));
                    previous = i + 2;
                    i++;
                } else {
                    writer.append(String.format("%04X", new Object[]{Integer.valueOf(name.charAt(i))}));
                    previous = i + 1;
                }
                writer.append("_");
            }
        }
        // previous stays 0 only when nothing was escaped, and then writer was never created, so
        // the original string is returned.
        if (previous == 0) {
            return name;
        }
        if (previous < length) {
            writer.append(name, previous, previous + length - previous);
        }
        return writer.toString();
    }
}
