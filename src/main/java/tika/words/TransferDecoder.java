/*
 * Decodes MIME transfer encodings in a string whose characters each hold one byte, writing the
 * decoded bytes to an OutputSink, and maps charset names to TextEncoding. decode picks the decoder
 * by looking up the encoding name in ENCODING_NAMES. Quoted-printable and base64 are decoded, and
 * any other name, including an unknown one, is copied byte for byte.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.KeywordTable;
import tika.words.internal.OutputSink;
import tika.words.internal.StringUtil;
import tika.words.internal.TextEncoding;

final class TransferDecoder
{

    /**
     * An empty name, or one that TextEncoding rejects with IllegalArgumentException, gives null,
     * so callers can fall back to a default.
     */
    static TextEncoding parseEncoding ( String name )
        {
            TextEncoding encoding = null;
            if (name.length() != 0)
            {
                try
                {
                    encoding = TextEncoding.getEncoding(name);
                }
                catch (IllegalArgumentException ignored)
                {
                }
            }

            return encoding;
        }

    static void decode ( OutputSink sink, String html, int start, int len, String transferEncoding )
        throws Exception
        {
            switch (ENCODING_NAMES.indexOf(transferEncoding))
            {
            case 0: decodeQuotedPrintable(sink, html, start, len); break;
            // The base64 length is cut down by countBase64Chars, so text after the body, such as a
            // boundary line starting with "--", is not decoded.
            case 1: decodeBase64(sink, html, start, countBase64Chars(html, start, len)); break;
            default: copyRaw(sink, html, start, len); break;
            }
        }

    /**
     * "=XY" with two hex digits writes one byte; for example, "=3D" writes 0x3D. "=\r\n" is
     * dropped. A '=' followed by non-hex characters writes '=' and consumes both characters. A '='
     * among the last two characters of the range is written as is. All other characters keep only
     * their low 8 bits.
     */
    static void decodeQuotedPrintable ( OutputSink sink, String html, int offset, int length ) throws Exception
        {
            int i = offset;
            int limit = offset + length;

            while (i < limit)
            {
                char c = html.charAt(i++);
                if (c == '=' && i + 1 < limit)
                {
                    char high = html.charAt(i);
                    char low = html.charAt(i + 1);
                    i += 2;

                    // soft line break
                    if (high == '\r' && low == '\n')
                    {
                        continue;
                    }

                    if (StringUtil.isHexDigit(high) && StringUtil.isHexDigit(low))
                    {
                        byte b = (byte)((StringUtil.hexDigitValue(high) << 4) + StringUtil.hexDigitValue(low));
                        sink.writeByte(b);
                    }
                    else
                    {
                        sink.writeByte((byte)'=');
                    }

                    continue;
                }

                sink.writeByte((byte)c);
            }
        }

    static void decodeBase64 ( OutputSink sink, String html, int start, int len ) throws Exception
        {
            String encoded = html.substring(start, start + len);
            byte[] bytes = CollectionUtil.decodeBase64(encoded);
            sink.write(bytes, 0, bytes.length);
        }

    /**
     * Scanning stops at a non-base64 character, at a third '=' or at a data character that follows
     * '='. Line breaks count toward the returned length but not toward the significant count.
     * Example: for "QUJD\r\nRA" the scan ends at i=8 with count 6. Since 6 % 4 = 2, the trailing
     * "RA" is dropped and 6 is returned.
     */
    private static int countBase64Chars ( String arg, int off, int len )
        {
            int i = 0;
            int count = 0;
            int equals = 0;
            while (i < len)
            {
                char c = arg.charAt(off + i);
                if (!isBase64Char(c))
                {
                    break;
                }

                if (c == '=')
                {
                    ++equals;
                    if (equals > 2)
                    {
                        break;
                    }
                }
                else if (equals > 0)
                {
                    break;
                }

                ++i;
                if (!isLineBreak(c))
                {
                    ++count;
                }
            }

            // drop trailing characters so the significant count is a multiple of four
            for (int missing = count % 4; missing > 0 && i > 0; )
            {
                char c = arg.charAt(off + i - 1);
                --i;
                if (!isLineBreak(c))
                {
                    --missing;
                }
            }

            return i;
        }

    private static boolean isBase64Char(char c)
    {
        return StringUtil.isLetterOrDigit(c) || c == '+' || c == '/' || c == '=' ||
                isLineBreak(c);
    }

    /**
     * Each character is cut to its low 8 bits.
     */
    private static void copyRaw(OutputSink sink, String data, int start, int len) throws Exception {
        int i = start;
        int limit = start + len;

        while (i < limit) {
            sink.writeByte((byte) data.charAt(i++));
        }
    }

    private static boolean isLineBreak(char c)
    {
        return c == '\r' || c == '\n';
    }

    /**
     * The order of these names sets the case numbers in decode: 0 is quoted-printable and 1 is
     * base64.
     */
    private static final KeywordTable ENCODING_NAMES = new KeywordTable(
            "quoted-printable",
            "base64"
    );
}
