/*
 * Static helpers that write CSS identifiers and strings with escapes and read escapes back. Both
 * writers scan char by char into a StringBuilder, map NUL to U+FFFD and write control characters
 * as hex escapes ended by a space. unescape walks the text once, decoding hex escapes, line
 * continuations and escaped literal characters. A surrogate pair passes through the writers
 * unchanged, since both halves are at or above 0x80.
 */
package com.drarorel.tika.asp.words;

/**
 * Escaping of CSS identifiers and strings, as the selectors write them back out, and the reverse
 * for the tokens the CSS reader matches. An escape is a backslash followed either by one to six hex
 * digits (a code point, ended by one optional white space) or by any other character taken
 * literally.
 */
final class CssEscaper
{
    /**
     * Static use only; no instances.
     */
    private CssEscaper()
    {
    }

    /**
     * Escapes name so that it reads back as one identifier: letters, digits, '_', '-' and non-ASCII
     * characters stay, a leading digit (or a digit after a leading '-') and control characters
     * become hex escapes, and any other character gets a backslash before it.
     */
    static String escapeIdentifier(String name)
    {
        // The capacity leaves room for a few escapes; the builder grows past it as needed.
        StringBuilder sb = new StringBuilder(name.length() + 8);
        for (int i = 0; i < name.length(); i++)
        {
            char c = name.charAt(i);
            // A digit at index 0, or at index 1 after '-', would start a number, so it is hex
            // escaped: "1a" becomes "\31 a".
            boolean leadingDigit = c >= '0' && c <= '9' && (i == 0 || (i == 1 && name.charAt(0) == '-'));

            // c == 0 is also below 0x20; it is tested on its own so it can be replaced by U+FFFD.
            if (c == 0 || c < 0x20 || c == 0x7F || leadingDigit)
                appendHexEscape(sb, c == 0 ? 0xFFFD : c);
            else if (c >= 0x80 || c == '_' || c == '-' || (c >= '0' && c <= '9')
                    || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z'))
                sb.append(c);
            else
                sb.append('\\').append(c);
        }

        return sb.toString();
    }

    /**
     * Escapes value for use between double quotes: '"' and '\' get a backslash, control characters
     * become hex escapes.
     */
    static String escapeString(String value)
    {
        return escapeString(value, '"');
    }

    /**
     * Escapes value for use between the given quote characters: the quote and '\' get a
     * backslash, control characters become hex escapes.
     */
    static String escapeString(String value, char quote)
    {
        StringBuilder sb = new StringBuilder(value.length() + 8);
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            // Example with the quote '"': a"b becomes a\"b, and a tab becomes "\9 ".
            if (c == 0)
                appendHexEscape(sb, 0xFFFD);
            else if (c < 0x20 || c == 0x7F)
                appendHexEscape(sb, c);
            else if (c == quote || c == '\\')
                sb.append('\\').append(c);
            else
                sb.append(c);
        }

        return sb.toString();
    }

    /**
     * Replaces the escapes of text by the characters they stand for. In a string (inString true) a
     * backslash before a line break joins the lines and is dropped with the break; elsewhere it is
     * kept as is. A code point of 0, a surrogate or one beyond U+10FFFF reads as U+FFFD.
     */
    static String unescape(String text, boolean inString)
    {
        // Text without a backslash comes back as the same object, and null comes back as null.
        if (text == null || text.indexOf('\\') < 0)
            return text;

        StringBuilder sb = new StringBuilder(text.length());
        int i = 0;
        int length = text.length();
        while (i < length)
        {
            char c = text.charAt(i);
            // A backslash that is the last character is kept literally.
            if (c != '\\' || i + 1 >= length)
            {
                sb.append(c);
                i++;
                continue;
            }

            char next = text.charAt(i + 1);
            if (isHexDigit(next))
            {
                int end = i + 1;
                int codePoint = 0;
                // At most six hex digits are read, since end stops before i + 7. Example: "\41 B"
                // gives 0x41, the space is consumed, and the result is "AB".
                while (end < length && end < i + 7 && isHexDigit(text.charAt(end)))
                {
                    codePoint = codePoint * 16 + Character.digit(text.charAt(end), 16);
                    end++;
                }

                // One white space after the hex digits belongs to the escape; CR LF counts as one.
                if (end < length && isWhiteSpace(text.charAt(end)))
                {
                    if (text.charAt(end) == '\r' && end + 1 < length && text.charAt(end + 1) == '\n')
                        end++;
                    end++;
                }

                if (codePoint == 0 || codePoint > 0x10FFFF || (codePoint >= 0xD800 && codePoint <= 0xDFFF))
                    codePoint = 0xFFFD;

                // appendCodePoint writes two chars for a value above U+FFFF.
                sb.appendCodePoint(codePoint);
                i = end;
            }
            else if (next == '\n' || next == '\r' || next == '\f')
            {
                if (inString)
                {
                    // A line continuation: the backslash and the break are dropped.
                    i += (next == '\r' && i + 2 < length && text.charAt(i + 2) == '\n') ? 3 : 2;
                }
                else
                {
                    // Outside a string the backslash is kept, and the break itself is copied on
                    // the next step of the loop.
                    sb.append(c);
                    i++;
                }
            }
            else
            {
                // Any other escaped character stands for itself: "\." gives ".".
                sb.append(next);
                i += 2;
            }
        }

        return sb.toString();
    }

    private static void appendHexEscape(StringBuilder sb, int codePoint)
    {
        // The space ends the escape, so a following hex digit is not read as part of it.
        sb.append('\\').append(Integer.toHexString(codePoint)).append(' ');
    }

    private static boolean isHexDigit(char c)
    {
        // ASCII hex digits only, so Character.digit is called only on these.
        return (c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F');
    }

    private static boolean isWhiteSpace(char c)
    {
        // The CSS white space set: space, tab, LF, CR and FF.
        return c == ' ' || c == '\t' || c == '\n' || c == '\r' || c == '\f';
    }
}
