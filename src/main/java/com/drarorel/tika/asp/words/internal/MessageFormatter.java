/*
 * Formats composite patterns and wraps Java string operations in the argument conventions the
 * engine uses: a start index plus a count, null taken as empty or as sorting first, and integer
 * comparison flags whose low bit means ignore case. format scans the pattern and passes each
 * braced item to formatItem, which splits off the alignment and the spec, gets the text from
 * formatValue and pads it. The trim, split and search overloads all lead into a few core methods
 * through the private char-array indexOf and addPart. Every member is static and no state is kept.
 */
package com.drarorel.tika.asp.words.internal;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.Collator;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * String helpers of the engine: composite formatting ("{0}", "{1:x4}", "{0,-8}") and the text
 * operations of the platform the engine comes from. Start and length arguments are a start index
 * and a count of chars, not an end index. Comparisons are ordinal unless said otherwise.
 */
public final class MessageFormatter {
    /** The empty string. */
    public static final String EMPTY = "";

    private MessageFormatter() {
    }

    /**
     * Replaces each "{index[,alignment][:format]}" with the argument at that index; "{{" and "}}"
     * stand for single braces. Formats: x/X (hex, digits pad), D (decimal, digits pad), F and N
     * (fixed point, digits after the point, default 2). A null argument gives "".
     */
    public static String format(String pattern, Object... args) {
        StringBuilder out = new StringBuilder(pattern.length() + 16);
        int i = 0;
        int n = pattern.length();
        while (i < n) {
            char c = pattern.charAt(i);
            // A doubled brace puts out one brace and skips both chars, so "{{0}}" yields the
            // literal "{0}" instead of a formatted item.
            if (c == '{' && i + 1 < n && pattern.charAt(i + 1) == '{' || c == '}' && i + 1 < n && pattern.charAt(i + 1) == '}') {
                out.append(c);
                i += 2;
            } else if (c == '{') {
                // The item runs to the first '}' after the opening brace, so an item can never
                // hold a brace, and a '{' with no '}' after it anywhere fails the whole pattern.
                int close = pattern.indexOf('}', i);
                if (close < 0) {
                    throw new IllegalArgumentException("Input string was not in a correct format: " + pattern);
                }
                out.append(formatItem(pattern.substring(i + 1, close), args));
                i = close + 1;
            } else if (c == '}') {
                // A lone '}' that is not doubled closes no item, so it is rejected instead of
                // being copied.
                throw new IllegalArgumentException("Input string was not in a correct format: " + pattern);
            } else {
                out.append(c);
                i++;
            }
        }
        return out.toString();
    }

    private static String formatItem(String item, Object[] args) {
        String spec = null;
        // The spec is split off at the first colon before the alignment is looked for, so
        // "{0,-8:x4}" gives spec "x4", alignment -8 and index 0.
        int colon = item.indexOf(':');
        if (colon >= 0) {
            spec = item.substring(colon + 1);
            item = item.substring(0, colon);
        }
        int alignment = 0;
        int comma = item.indexOf(',');
        if (comma >= 0) {
            alignment = Integer.parseInt(item.substring(comma + 1).trim());
            item = item.substring(0, comma);
        }
        int index = Integer.parseInt(item.trim());
        // A null argument array counts as empty, so every item fails this check.
        if (args == null || index >= args.length) {
            throw new IllegalArgumentException("Index (zero based) must be less than the size of the argument list: " + index);
        }
        String text = formatValue(args[index], spec);
        // A positive alignment pads on the left and a negative one on the right, and wider text is
        // never cut: "ab" with 5 gives "   ab", with -5 gives "ab   ".
        if (alignment > 0 && text.length() < alignment) {
            return repeat(' ', alignment - text.length()) + text;
        }
        if (alignment < 0 && text.length() < -alignment) {
            return text + repeat(' ', -alignment - text.length());
        }
        return text;
    }

    private static String formatValue(Object value, String spec) {
        if (value == null) {
            return "";
        }
        // A spec only applies to numbers; any other value, and a number with no spec, is written
        // with toString, except that a Boolean gives "True" or "False".
        if (spec == null || spec.isEmpty() || !(value instanceof Number)) {
            return value instanceof Boolean ? ((Boolean) value ? "True" : "False") : value.toString();
        }
        char kind = spec.charAt(0);
        // The letters after the first give the digit count: "x4" gives 4, a bare "x" gives -1,
        // which means no padding for x and D and the default of 2 for F and N.
        int digits = spec.length() > 1 ? Integer.parseInt(spec.substring(1)) : -1;
        Number number = (Number) value;
        switch (kind) {
            case 'x':
            case 'X': {
                long bits = number.longValue();
                // Masking to the value's own width keeps negatives in that width's two's
                // complement: Integer -1 gives "ffffffff", Short -1 gives "ffff", Long -1 gives
                // sixteen f's, and 255 with "X4" gives "00FF".
                if (value instanceof Integer) {
                    bits &= 0xFFFFFFFFL;
                } else if (value instanceof Short) {
                    bits &= 0xFFFFL;
                } else if (value instanceof Byte) {
                    bits &= 0xFFL;
                }
                String hex = Long.toHexString(bits);
                hex = kind == 'X' ? hex.toUpperCase(Locale.ROOT) : hex;
                return digits > hex.length() ? repeat('0', digits - hex.length()) + hex : hex;
            }
            case 'd':
            case 'D': {
                long whole = number.longValue();
                // The zero padding goes on the magnitude and the sign is put in front afterwards,
                // so -5 with "D3" gives "-005", not "0-5".
                String text = Long.toString(Math.abs(whole));
                text = digits > text.length() ? repeat('0', digits - text.length()) + text : text;
                return whole < 0 ? "-" + text : text;
            }
            case 'f':
            case 'F':
            case 'n':
            case 'N': {
                // Every number is turned into a BigDecimal before printing; doubles and floats go
                // through BigDecimal.valueOf, so they print from their shortest decimal form.
                BigDecimal decimal = number instanceof BigDecimal ? (BigDecimal) number
                        : number instanceof BigInteger ? new BigDecimal((BigInteger) number)
                        : number instanceof Double || number instanceof Float ? BigDecimal.valueOf(number.doubleValue())
                        : BigDecimal.valueOf(number.longValue());
                // N adds grouping separators, which under Locale.ROOT are commas with '.' as the
                // point, so 1234.5 with "N" gives "1,234.50" and with "F1" gives "1234.5".
                String pattern = (kind == 'n' || kind == 'N' ? "%,." : "%.") + (digits < 0 ? 2 : digits) + "f";
                return String.format(Locale.ROOT, pattern, decimal);
            }
            default:
                // A spec letter other than x, D, F or N leaves the number in its toString form.
                return value.toString();
        }
    }

    /** Writes the formatted text to the engine's trace log, where tracing is on. */
    public static void trace(String pattern, Object... args) {
        // The pattern is only formatted when TRACE is enabled, so with tracing off the call costs
        // no formatting and a malformed pattern throws nothing.
        System.Logger logger = System.getLogger(MessageFormatter.class.getName());
        if (logger.isLoggable(System.Logger.Level.TRACE)) {
            logger.log(System.Logger.Level.TRACE, format(pattern, args));
        }
    }

    /** Ordinal equality; two nulls are equal. */
    public static boolean areEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /** True for null, "" and text of white space only. */
    public static boolean isBlank(String s) {
        // An empty string passes allMatch vacuously, which is how "" counts as blank.
        return s == null || s.chars().allMatch(Character::isWhitespace);
    }

    /** Throws NullPointerException for a null argument. */
    public static void checkNotNull(String value) {
        if (value == null) {
            throw new NullPointerException("value");
        }
    }

    /** Throws IllegalArgumentException, naming the subject, for a null or empty value. */
    public static void verify(String value, String subject) {
        if (isNullOrEmpty(value)) {
            throw new IllegalArgumentException("Value can not be empty: " + subject);
        }
    }

    /** The one shared instance of the text. */
    public static String normalize(String s) {
        // Equal texts give back the same interned instance, so results can be compared by
        // reference.
        return s == null ? null : s.intern();
    }

    /** Invariant lower case. */
    public static String toLower(String s) {
        return s == null ? null : s.toLowerCase(Locale.ROOT);
    }

    /** Invariant upper case. */
    public static String transformText(String s) {
        return s == null ? null : s.toUpperCase(Locale.ROOT);
    }

    /** Runs of white space become one space, with none at the ends. */
    public static String normalizeSpaces(String s) {
        // The ends are trimmed with Character.isWhitespace before the regex collapses inner runs,
        // so "  a \t b " gives "a b".
        return trim(s).replaceAll("\\s+", " ");
    }

    public static String trim(String s) {
        return trimEnd(trimStart(s));
    }

    public static String trimStart(String s) {
        int start = 0;
        // s must not be null; a text of white space only gives "".
        while (start < s.length() && Character.isWhitespace(s.charAt(start))) {
            start++;
        }
        return s.substring(start);
    }

    public static String trimEnd(String s) {
        int end = s.length();
        while (end > 0 && Character.isWhitespace(s.charAt(end - 1))) {
            end--;
        }
        return s.substring(0, end);
    }

    public static String trim(String s, char c) {
        return trimEnd(trimStart(s, c), c);
    }

    public static String trimStart(String s, char c) {
        return trimStart(s, new char[]{c});
    }

    public static String trimEnd(String s, char c) {
        return trimEnd(s, new char[]{c});
    }

    /** Removes the given chars from both ends; with no chars given, white space. */
    public static String trim(String s, char[] chars) {
        return trimEnd(trimStart(s, chars), chars);
    }

    public static String trimStart(String s, char[] chars) {
        // A null or empty char set falls back to white space, so trim(s, new char[0]) behaves like
        // trim(s).
        if (chars == null || chars.length == 0) {
            return trimStart(s);
        }
        int start = 0;
        while (start < s.length() && indexOf(chars, s.charAt(start)) >= 0) {
            start++;
        }
        return s.substring(start);
    }

    public static String trimEnd(String s, char[] chars) {
        if (chars == null || chars.length == 0) {
            return trimEnd(s);
        }
        int end = s.length();
        while (end > 0 && indexOf(chars, s.charAt(end - 1)) >= 0) {
            end--;
        }
        return s.substring(0, end);
    }

    private static int indexOf(char[] chars, char c) {
        // A linear scan over the small separator or trim sets that callers pass in.
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == c) {
                return i;
            }
        }
        return -1;
    }

    /** Splits at each separator, keeping empty parts. */
    public static String[] split(String s, char separator) {
        return split(s, new char[]{separator});
    }

    /** Splits at any of the separators, keeping empty parts; null or no separators split at white space. */
    public static String[] split(String s, char[] separators) {
        return split(s, separators, Integer.MAX_VALUE, 0);
    }

    public static String[] split(String s, char[] separators, int flags) {
        return split(s, separators, Integer.MAX_VALUE, flags);
    }

    /**
     * Splits into at most count parts, the last holding the rest of the text. Flags 1 leaves out
     * empty parts.
     */
    public static String[] split(String s, char[] separators, int count, int flags) {
        List<String> parts = new ArrayList<>();
        int start = 0;
        // Splitting stops once count - 1 parts are held, and the final addPart takes the rest
        // whole: "a,b,c" with count 2 gives "a" and "b,c", and a count of 1 or less gives the
        // whole text as one part.
        for (int i = 0; i < s.length() && parts.size() < count - 1; i++) {
            char c = s.charAt(i);
            // Null or empty separators split at each white-space char on its own, so "a  b" gives
            // "a", "" and "b" unless flag 1 drops the empty part.
            if (separators == null || separators.length == 0 ? Character.isWhitespace(c) : indexOf(separators, c) >= 0) {
                // With flag 1 the dropped empty parts are not counted, so the count limit applies
                // to kept parts only.
                addPart(parts, s.substring(start, i), flags);
                start = i + 1;
            }
        }
        addPart(parts, s.substring(start), flags);
        return parts.toArray(new String[0]);
    }

    /** Splits at each of the separator strings; flags 1 leaves out empty parts. */
    public static String[] split(String s, String[] separators, int flags) {
        List<String> parts = new ArrayList<>();
        int start = 0;
        int i = 0;
        while (i < s.length()) {
            String found = null;
            // Separators are tried in array order and the first that matches at a position wins:
            // with "a" before "ab", "xaby" splits into "x" and "by". Null and empty separators are
            // skipped.
            for (String separator : separators) {
                if (!isNullOrEmpty(separator) && s.startsWith(separator, i)) {
                    found = separator;
                    break;
                }
            }
            if (found == null) {
                i++;
            } else {
                addPart(parts, s.substring(start, i), flags);
                // Matching resumes after the whole separator, so overlapping occurrences are not
                // split twice.
                i += found.length();
                start = i;
            }
        }
        addPart(parts, s.substring(start), flags);
        return parts.toArray(new String[0]);
    }

    private static void addPart(List<String> parts, String part, int flags) {
        // Only bit 1 of flags is read; it drops empty parts.
        if (!part.isEmpty() || (flags & 1) == 0) {
            parts.add(part);
        }
    }

    /** The text before the first separator, or all of it. */
    public static String firstSegment(String s, char separator) {
        int index = s.indexOf(separator);
        return index < 0 ? s : s.substring(0, index);
    }

    /** The text after the first separator, or all of it. */
    public static String substringAfter(String s, char separator) {
        // Without the separator indexOf gives -1, so the substring starts at 0 and the whole text
        // comes back; substringAfterLast works the same way.
        return s.substring(s.indexOf(separator) + 1);
    }

    /** The text after the last separator, or all of it. */
    public static String substringAfterLast(String s, char separator) {
        return s.substring(s.lastIndexOf(separator) + 1);
    }

    public static String join(String separator, String[] values) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                builder.append(separator);
            }
            // A null entry adds no text but keeps its separators: "a", null, "b" joined with ","
            // gives "a,,b".
            if (values[i] != null) {
                builder.append(values[i]);
            }
        }
        return builder.toString();
    }

    public static String repeat(char c, int count) {
        return String.valueOf(c).repeat(count);
    }

    public static String replace(String s, char oldChar, char newChar) {
        return s.replace(oldChar, newChar);
    }

    public static String concat(String a, String b) {
        // Null operands count as empty, so the result is never null.
        return (a == null ? "" : a) + (b == null ? "" : b);
    }

    public static String concat(String a, String b, String c) {
        return concat(concat(a, b), c);
    }

    public static String appendChar(String s, char c) {
        return concat(s, String.valueOf(c));
    }

    /** Adds the char at the end unless the text already ends with it. */
    public static String ensureSuffix(String s, char c) {
        return s.endsWith(String.valueOf(c)) ? s : s + c;
    }

    /** Puts the letter in place of the first 'A' of the format. */
    public static String formatValue(String format, char letter) {
        int index = format.indexOf('A');
        // Only the first 'A' is replaced: "AA" with 'C' gives "CA".
        return index < 0 ? format : format.substring(0, index) + letter + format.substring(index + 1);
    }

    /** Pads on the left with spaces to the given width. */
    public static String padTo(String s, int width) {
        return s.length() >= width ? s : repeat(' ', width - s.length()) + s;
    }

    /** Pads on the right with spaces to the given width. */
    public static String formatRange(String s, int width) {
        return s.length() >= width ? s : s + repeat(' ', width - s.length());
    }

    public static String insert(String s, int index, String value) {
        // An index outside 0 to the length makes substring throw StringIndexOutOfBoundsException;
        // remove and substring below behave alike.
        return s.substring(0, index) + value + s.substring(index);
    }

    /** Removes count chars from start. */
    public static String remove(String s, int start, int count) {
        return s.substring(0, start) + s.substring(start + count);
    }

    /** Removes all from start on. */
    public static String removeFrom(String s, int start) {
        return s.substring(0, start);
    }

    public static String removeChar(String s, char c) {
        return s.replace(String.valueOf(c), "");
    }

    /** The count chars from start. */
    public static String substring(String s, int start, int count) {
        // start + count is the end index, so substring("hello", 1, 3) gives "ell".
        return s.substring(start, start + count);
    }

    public static boolean contains(String s, String value) {
        return s.contains(value);
    }

    public static int indexOf(String s, String value) {
        return s.indexOf(value);
    }

    /** Ordinal search in the count chars from start. */
    public static int indexOf(String s, String value, int start, int count) {
        // Cutting the text at start + count keeps a match inside the range while the result stays
        // an index into the whole text: indexOf("abcabc", "c", 1, 2) searches "bc" and returns 2.
        return s.substring(0, start + count).indexOf(value, start);
    }

    /** Search with a comparison: 1, 3 and 5 ignore case. */
    public static int indexOf(String s, String value, int comparison) {
        // Only bit 1 of comparison is read; both texts are lower-cased with the root locale before
        // the ordinal search.
        return (comparison & 1) != 0 ? s.toLowerCase(Locale.ROOT).indexOf(value.toLowerCase(Locale.ROOT)) : s.indexOf(value);
    }

    /** Whether s starts with value under a comparison: 1, 3 and 5 ignore case. */
    public static boolean startsWith(String s, String value, int comparison) {
        // regionMatches gives false when value is longer than s, so no bounds check is needed.
        return s.regionMatches((comparison & 1) != 0, 0, value, 0, value.length());
    }

    public static int indexOfAny(String s, char[] chars) {
        return indexOfAny(s, chars, 0, s.length());
    }

    public static int indexOfAny(String s, char[] chars, int start) {
        return indexOfAny(s, chars, start, s.length() - start);
    }

    public static int indexOfAny(String s, char[] chars, int start, int count) {
        // The result is an index into s, not into the range.
        for (int i = start; i < start + count; i++) {
            if (indexOf(chars, s.charAt(i)) >= 0) {
                return i;
            }
        }
        return -1;
    }

    /** Copies count chars from sourceIndex of s into destination at destinationIndex. */
    public static void getChars(String s, int sourceIndex, char[] destination, int destinationIndex, int count) {
        s.getChars(sourceIndex, sourceIndex + count, destination, destinationIndex);
    }

    /** Ordinal comparison; null sorts first. */
    public static int compare(String a, String b) {
        if (a == null || b == null) {
            // Null sorts before any string, and two nulls are equal.
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        return a.compareTo(b);
    }

    /** Ordinal comparison of length chars of a from indexA and of b from indexB. */
    public static int compareRegion(String a, int indexA, String b, int indexB, int length) {
        // Each region is clamped at its string's end, so a short region compares as a prefix:
        // "abc" from 1 against "bcd" from 0 with length 5 compares "bc" with "bcd" and gives a
        // negative.
        return compare(a.substring(indexA, Math.min(a.length(), indexA + length)), b.substring(indexB, Math.min(b.length(), indexB + length)));
    }

    /** Comparison by the current culture's rules; 1, 3 and 5 ignore case. */
    public static int compareWithCulture(String a, String b, int comparison) {
        // A new collator of the default locale is taken on each call; SECONDARY strength ignores
        // case differences, while TERTIARY counts them.
        Collator collator = Collator.getInstance();
        collator.setStrength((comparison & 1) != 0 ? Collator.SECONDARY : Collator.TERTIARY);
        return collator.compare(a, b);
    }

    /** Replaces the escapes \\, \", \', \n, \r and \t by the chars they stand for. */
    public static String unescape(String s) {
        StringBuilder builder = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // A backslash followed by any char consumes both; a char with no mapping stands for
            // itself ("\q" gives "q"), and a lone trailing backslash is kept.
            if (c == '\\' && i + 1 < s.length()) {
                char next = s.charAt(++i);
                builder.append(next == 'n' ? '\n' : next == 'r' ? '\r' : next == 't' ? '\t' : next);
            } else {
                builder.append(c);
            }
        }
        return builder.toString();
    }
}
