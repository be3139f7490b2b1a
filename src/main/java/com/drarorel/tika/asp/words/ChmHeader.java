/*
 * Parses the initial "ITSF" header. After the signature it reads a version, then a language id
 * that is turned into a text encoding, then the content offset and length. It derives the content
 * end itself when the version has no explicit end field. Unknown regions are skipped by moving the
 * base stream's position, so the reader must start exactly at the signature.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.CharsetUtil;
import com.drarorel.tika.asp.words.internal.Encodings;

/**
 * Represents the initial CHM header that contains the location of the
 * content and the text encoding.
 */
final class ChmHeader
{
    private long contentOffset;
    private long contentEnd;
    private Encodings encoding;

    private ChmHeader(long contentOffset, long contentEnd,
                      Encodings encoding)
    {
        this.contentOffset = contentOffset;
        this.contentEnd = contentEnd;
        this.encoding = encoding;
    }

    static ChmHeader parse(BinaryReader reader) throws Exception
    {
        String tag = new String(reader.readChars(4));

        if (!"ITSF".equals(tag))
        {
            throw new IllegalStateException("Expected initial header start"
                                            + " signature 'ITSF' here but got"
                                            + " something else.");
        }

        // Compared unsigned below, so a value with the top bit set counts as a large version.
        int version = reader.readUInt32();

        // Skip 12 header bytes
        reader.getBaseStream().setPosition(reader.getBaseStream().position() + 12);

        int codePage = reader.readInt32();
        Encodings enc = encodingFromCodePage(codePage);

        // Unknown values
        reader.getBaseStream().setPosition(reader.getBaseStream().position() + 48);

        long offset = reader.readInt64();
        long length = reader.readInt64();
        // From version 3 on, the end is read from the header; earlier versions compute it, e.g.
        // offset 96 and length 4000 give end 4096.
        long end = (version & 0xFFFFFFFFL) >= 3 ? reader.readInt64()
                                                : offset + length;
        return new ChmHeader(offset, end, enc);
    }

    final long getContentOffset()
    {
        return contentOffset;
    }

    final long getContentEnd()
    {
        return contentEnd;
    }

    final Encodings getEncoding()
    {
        return encoding;
    }

    /**
     * Starts from UTF-8 and keeps it when either lookup throws one of the two caught exceptions,
     * so those failures never abort header parsing.
     */
    private static Encodings encodingFromCodePage(int codePage)
    {
        Encodings enc = Encodings.getUtf8();

        try
        {
            // The header field holds the language id; its ANSI code page picks the encoding.
            int ansiCodePage = CharsetUtil.fromLanguageId(codePage);
            enc = Encodings.getEncoding(ansiCodePage);
        }
        catch (IllegalArgumentException ex)
        {
            // fall back to default
        }
        catch (UnsupportedOperationException ex)
        {
            // fall back to default
        }
        return enc;
    }
}
