/*
 * Decodes MIME transfer-encoded text back into bytes and writes them to an output source. Each
 * character is expected to hold one byte value, so each one is narrowed to its low 8 bits. A
 * KeywordTable lookup selects quoted-printable decoding, base64 decoding, or a raw byte copy for
 * any other encoding name. Base64 input is first trimmed so that only complete 4-character groups
 * are decoded. tryGetEncoding separately maps a charset name to an Encodings value, or to null
 * when the name is empty or unknown.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.Encodings;
import com.drarorel.tika.asp.words.internal.InputSource;
import com.drarorel.tika.asp.words.internal.KeywordTable;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.StringUtil2;

final class TransferEncodingWriter
{
    /**
     * Switch cases follow the table order, and a name not in the table falls to the default raw
     * copy.
     */
    static void writeEncoded(final InputSource output, final String text, final int offset, final int length, final String encoding) throws Exception {
        switch (encodingTable.indexOf(encoding)) {
            default: {
                writeRaw(output, text, offset, length);
                break;
            }
            case 0: {
                writeQuotedPrintable(output, text, offset, length);
                break;
            }
            case 1: {
                final int lengthBase64 = trimBase64Length(text, offset, length);
                writeBase64(output, text, offset, lengthBase64);
                break;
            }
        }
    }
    
    /**
     * "=3D" yields byte 0x3D, "=\r\n" yields nothing, and "=zz" writes '=' and steps back so both
     * 'z' characters are copied literally. An '=' with fewer than two characters left after it is
     * copied as is.
     */
    static void writeQuotedPrintable(final InputSource output, final String text, final int offset, final int length) throws Exception {
        int i = offset;
        final int count = offset + length;
        while (i < count) {
            final char ch = text.charAt(i++);
            if (ch != '=' || i + 1 >= count) {
                output.writeByte((byte)ch);
                continue;
            }
            final char ch2 = text.charAt(i);
            final char ch3 = text.charAt(i + 1);
            i += 2;
            // "=" followed by CRLF is a soft line break and produces no output
            if (ch2 != '\r' || ch3 != '\n') {
                if (StringUtil2.isHexDigit(ch2) && StringUtil2.isHexDigit(ch3)) {
                    output.writeByte((byte)((StringUtil2.hexDigitValue(ch2) << 4) + StringUtil2.hexDigitValue(ch3)));
                    continue;
                }
                output.writeByte((byte)61);
                i -= 2;
            }
        }
    }
    
    static void writeBase64(final InputSource output, final String text, final int offset, final int length) throws Exception {
        final String base64 = text.substring(offset, offset + length);
        final byte[] buf = NodeUtils.fromBase64(base64);
        output.write(buf, 0, buf.length);
    }
    
    static Encodings tryGetEncoding(final String charset) {
        Encodings encoding = null;
        if (charset.length() != 0) {
            try {
                encoding = Encodings.getEncoding(charset);
            }
            catch (IllegalArgumentException ex) {}
        }
        return encoding;
    }
    
    /**
     * The scan stops at the first character that is not base64, at a third '=', or at a data
     * character after padding. The loop below backs off until the data characters form whole
     * groups, and line breaks do not count toward rem. For example, "QUJD\r\nRA" scans 8
     * characters with 6 data characters. Backing off 'A' and 'R' gives a length of 6.
     */
    private static int trimBase64Length(final String text, final int offset, final int length) {
        int i = 0;
        int validCount = 0;
        int padding = 0;
        char ch;
        // stops at the third '=' or at any data character following padding
        while (i < length && isBase64Char(ch = text.charAt(offset + i)) && (ch == '=' ? ++padding <= 2 : padding <= 0)) {
            ++i;
            if (!isLineBreak(ch)) {
                ++validCount;
            }
        }
        // drop trailing characters that do not form a complete 4-character group
        for (int rem = validCount % 4; rem > 0 && i > 0; --rem) {
            --i;
            final char c = text.charAt(offset + i);
            if (isLineBreak(c)) {
                ++rem;
            }
        }
        return i;
    }
    
    private static boolean isBase64Char(final char ch) {
        return StringUtil2.isLetterOrDigit(ch) || ch == '+' || ch == '/' || ch == '=' || isLineBreak(ch);
    }
    
    /**
     * Used for any encoding name not in the table.
     */
    private static void writeRaw(final InputSource output, final String text, final int offset, final int length) throws Exception {
        int i = offset;
        final int count = offset + length;
        while (i < count) {
            output.writeByte((byte)text.charAt(i++));
        }
    }
    
    private static boolean isLineBreak(final char ch) {
        return ch == '\r' || ch == '\n';
    }
    
    /**
     * The order of the names fixes the switch cases in writeEncoded: quoted-printable is 0 and
     * base64 is 1.
     */
    private static final KeywordTable encodingTable = new KeywordTable("quoted-printable", "base64");
}
