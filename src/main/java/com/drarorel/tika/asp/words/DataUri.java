/*
 * Parses a data URI into its media type, optional charset, base64 flag and payload bytes. The
 * header before the first comma is split on semicolons, and the rest is the payload. decodeCharset
 * reads those bytes a second way, as base64 text, even when the URI did not say base64.
 */
package com.drarorel.tika.asp.words;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Locale;

/**
 * A "data:" URI (RFC 2397): data:[media type][;charset=name][;base64],payload.
 */
final class DataUri
{
    private DataUri(String mediaType, String charset, boolean base64, byte[] data)
    {
        this.mediaType = mediaType;
        this.charset = charset;
        this.base64 = base64;
        this.data = data;
    }

    /**
     * Null when the text is no data URI or is malformed (no comma, or a base64 payload that does
     * not decode).
     */
    static DataUri parseDataUri(String uri)
    {
        // The scheme is matched without regard to case, so "DATA:" is accepted too. The comma is
        // searched for from just past the scheme.
        if (uri == null || !uri.regionMatches(true, 0, "data:", 0, 5))
            return null;
        int comma = uri.indexOf(',', 5);
        if (comma < 0)
            return null;

        // Defaults apply when the header omits them: "data:,A%20B" gives media type text/plain, no
        // charset, not base64, and the bytes of "A B".
        String mediaType = "text/plain";
        String charset = null;
        boolean base64 = false;
        String[] parts = uri.substring(5, comma).split(";");
        for (int i = 0; i < parts.length; i++)
        {
            String part = parts[i].trim();
            // Only the first segment can be the media type, and only when it holds no '='; an
            // empty first segment keeps text/plain. For example, "data:Image/PNG;base64," gives
            // image/png with base64 set. Other segments are ignored.
            if (i == 0 && part.indexOf('=') < 0)
            {
                if (part.length() > 0)
                    mediaType = part.toLowerCase(Locale.ROOT);
            }
            else if (part.equalsIgnoreCase("base64"))
                base64 = true;
            else if (part.regionMatches(true, 0, "charset=", 0, 8))
                charset = part.substring(8);
        }

        String payload = uri.substring(comma + 1);
        byte[] data;
        if (base64)
        {
            try
            {
                // Percent escapes are undone before base64 decoding, so an escaped '+' or '/'
                // still decodes. The MIME decoder also passes over line breaks. A payload that
                // fails to decode makes the whole URI unparseable.
                data = Base64.getMimeDecoder().decode(percentDecode(payload));
            }
            catch (IllegalArgumentException e)
            {
                return null;
            }
        }
        else
            data = percentDecode(payload);
        return new DataUri(mediaType, charset, base64, data);
    }

    /**
     * The payload bytes: base64-decoded when the URI says base64, otherwise percent-decoded.
     */
    byte[] getData()
    {
        return data;
    }

    /**
     * The payload read as text in the URI's charset (US-ASCII by default) and decoded as base64,
     * for pictures whose URI carries base64 text without saying so. Empty when the text is no
     * base64.
     */
    byte[] decodeCharset()
    {
        Charset cs = StandardCharsets.US_ASCII;
        if (charset != null)
        {
            try
            {
                // Charset.forName reports an illegal or unsupported name with subclasses of
                // IllegalArgumentException, so both are caught here.
                cs = Charset.forName(charset);
            }
            catch (IllegalArgumentException e)
            {
                // An unknown charset keeps US-ASCII.
            }
        }
        try
        {
            return Base64.getMimeDecoder().decode(new String(data, cs).trim());
        }
        catch (IllegalArgumentException e)
        {
            return new byte[0];
        }
    }

    private static byte[] percentDecode(String text)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream(text.length());
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            // A '%' not followed by two hex digits is copied as a plain character. For example,
            // "%41%4" gives 'A', then '%' and '4'.
            if (c == '%' && i + 2 < text.length() && Character.digit(text.charAt(i + 1), 16) >= 0
                    && Character.digit(text.charAt(i + 2), 16) >= 0)
            {
                out.write(Character.digit(text.charAt(i + 1), 16) * 16 + Character.digit(text.charAt(i + 2), 16));
                i += 2;
            }
            else if (c < 0x80)
                out.write(c);
            else
            {
                byte[] bytes = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                out.write(bytes, 0, bytes.length);
            }
        }
        return out.toByteArray();
    }

    private final String mediaType;
    private final String charset;
    private final boolean base64;
    private final byte[] data;
}
