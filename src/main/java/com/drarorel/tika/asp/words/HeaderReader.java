/*
 * Consumes a font header at the reader's current position and returns the face name of a standard
 * font. A single comparison of the leading 16 bytes against TEXT_PROPS_GUID picks the layout. Any
 * other GUID is read as the standard font layout.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Reads the font header (a GUID and font) of a form stream. The GUID tells the layout that
 * follows: a standard OLE font (version, charset, flags, weight, height and a length-prefixed
 * face name) or a text properties block whose byte count comes after its two version bytes. The
 * reader is left after the font.
 */
final class HeaderReader
{
    private HeaderReader()
    {
    }

    /**
     * Reads the header and returns the face name of a standard font, or null for a text
     * properties block, which is skipped.
     */
    static String readHeader(BinaryReader reader) throws Exception
    {
        byte[] guid = reader.readBytes(16);

        if (Arrays.equals(guid, TEXT_PROPS_GUID))
        {
            // The two version bytes are read and discarded.
            reader.readByte();
            reader.readByte();
            // The mask keeps the 16-bit count unsigned, so counts up to 65535 are skipped in full.
            int size = reader.readUInt16() & 0xffff;
            reader.readBytes(size);
            return null;
        }

        // Version, charset (2 bytes), flags, weight (2 bytes) and height (4 bytes).
        reader.readByte();
        reader.readInt16();
        reader.readByte();
        reader.readInt16();
        reader.readUInt32();

        // Masking with 0xff keeps lengths 128 to 255 positive.
        int faceLength = reader.readByte() & 0xff;
        // ISO-8859-1 maps each byte to one char, so the name has exactly faceLength characters. A
        // zero length gives an empty name.
        return new String(reader.readBytes(faceLength), StandardCharsets.ISO_8859_1);
    }

    /** Class id of the text properties font block, in its stored byte order. */
    private static final byte[] TEXT_PROPS_GUID = {
        (byte) 0x20, (byte) 0x09, (byte) 0xC2, (byte) 0xAF, (byte) 0x4E, (byte) 0xDA, (byte) 0xCE, (byte) 0x11,
        (byte) 0xB9, (byte) 0x43, (byte) 0x00, (byte) 0xAA, (byte) 0x00, (byte) 0x68, (byte) 0x87, (byte) 0xB4 };
}
