/*
 * Recognises a CHM file by its "ITSF" signature followed, after 24 skipped bytes, by two fixed
 * 16-byte sequences. A full match returns a FileFormatInfo marked as CHM with the default
 * encoding. Any mismatch, or running out of data, returns null.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ChunkReader;
import com.drarorel.tika.asp.words.internal.Encodings;

/**
 * Detects CHM documents by their ITSF signature and header GUIDs.
 */
final class ChmFormatDetector
{
    private static byte[] firstGuid = new byte[]
    {
        16, -3, 1, 124, -86, 123, -48, 17,
        -98, 12, 0, -96, -55, 34, -26, -20
    };

    private static byte[] secondGuid = new byte[]
    {
        17, -3, 1, 124, -86, 123, -48, 17,
        -98, 12, 0, -96, -55, 34, -26, -20
    };

    static FileFormatInfo detect(ChunkReader reader) throws Exception
    {
        // Rewinds to the marked start, so detection does not depend on what earlier checks read.
        reader.resetToMark();

        if (!reader.startsWithString("ITSF"))
        {
            return null;
        }

        // Skip 24 header bytes
        reader.getStream().setPosition(reader.getStream().position() + 24);

        for (byte guidByte : firstGuid)
        {
            // hasMoreChars is tested before each byte, so short input fails the match instead of
            // reading past the end; the whole sequence must match byte for byte.
            if (reader.hasMoreChars() &&
                guidByte == (byte)reader.getStream().readByte())
            {
                // All fine
            }
            else
            {
                return null;
            }
        }

        for (byte guidByte : secondGuid)
        {
            if (reader.hasMoreChars() &&
                guidByte == (byte)reader.getStream().readByte())
            {
                // All fine
            }
            else
            {
                return null;
            }
        }

        // Only reached when both sequences matched completely.
        FileFormatInfo info = new FileFormatInfo();
        info.setLoadFormat(LoadFormat.CHM);
        info.setEncodingInternal(Encodings.getDefault());

        return info;
    }
}
