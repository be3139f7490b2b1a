/*
 * Reads the header of an OLE native data block from a BinaryReader, leaving the reader just past
 * the fields it consumed and keeping only the version, the format type and, for format type 3, the
 * data length.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;

final class OleNativeHeader
{
    OleNativeHeader(BinaryReader reader) throws Exception
    {
        // The leading 32-bit value is skipped.
        reader.readInt32();
        // Masking keeps the value in 0..65535 whatever the sign of the read result.
        headerVersion = reader.readUInt16() & 0xffff;
        // Only version 2 is parsed further; otherwise formatType and dataLength stay 0.
        if (headerVersion == 0x0002)
        {
            // Two zero-terminated strings and a 16-bit value are read only to move past them.
            readString(reader);
            readString(reader);
            reader.readUInt16();
            formatType = reader.readUInt16() & 0xffff;
            // Other format types read nothing more, leaving dataLength 0.
            switch (formatType)
            {
                case 0x0001:
                {
                    // Format type 1 carries a 16-bit value, a string and another 16-bit value, all
                    // discarded.
                    reader.readUInt16();
                    readString(reader);
                    reader.readUInt16();
                    break;
                }

                case 0x0003:
                {
                    // Format type 3 is the only path that sets dataLength.
                    reader.readInt32();
                    readString(reader);
                    dataLength = reader.readInt32();
                    break;
                }
            }
        }
    }

    // Reads characters up to a terminating zero character.
    private static String readString(BinaryReader reader) throws Exception
    {
        StringBuilder builder = new StringBuilder();
        char ch;
        // A zero as the first character gives an empty string.
        while ((ch = reader.readChar()) != 0)
            builder.append(ch);

        return builder.toString();
    }

    int headerVersion;
    int formatType;
    /**
     * Read as a signed 32-bit value; it stays 0 unless the header is version 2 with format type 3.
     */
    int dataLength;
}
