/*
 * Decodes a hex string at two digits per byte, high digit first, and builds little-endian shorts
 * and ints from those bytes. Every read advances one shared position, so calls consume the text in
 * order.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.StringUtil2;

/**
 * Reads little-endian numbers and bytes from a hex string.<br><br>
 */
final class HexReader
{
    HexReader(String hexText)
    {
        this.hexText = hexText;
    }


    private int position;
    private String hexText;

    final short readShort()
    {
        // Little-endian 16-bit integer.
        int result = 0;
        // Masking with 0xFF stops a negative byte from sign-extending over the upper bits. Bytes
        // read as 0x34 and then 0x12 give 0x1234.
        result |= (readByte() & 0xFF) & 0xFF;
        result |= ((readByte() & 0xFF) << 8);
        return (short) result;
    }

    final int readInt()
    {
        // Little-endian 32-bit integer.
        int result = 0;
        result |= (readByte() & 0xFF) & 0xFF;
        result |= ((readByte() & 0xFF) << 8);
        result |= ((readByte() & 0xFF) << 16);
        result |= ((readByte() & 0xFF) << 24);
        return result;
    }

    final byte readByte()
    {
        // 8-bit integer. 56 is just 56.
        byte result = 0;
        result |= (byte)(readNibble() << 4);
        result |= (byte)readNibble();
        return result;
    }

    final byte[] readBytes(int count)
    {
        byte[] raw = new byte[count];

        for (int i = 0; i < count; i++)
        {
            raw[i] = readByte();
        }

        return raw;
    }

    final byte[] readAllBytes()
    {
        // An odd-length string leaves its last digit unread.
        byte[] raw = new byte[hexText.length() / 2];

        for (int i = 0; i < raw.length; i++)
        {
            raw[i] = readByte();
        }

        return raw;
    }

    private int readNibble()
    {
        // At the end of the text this returns -1. A byte with a missing digit therefore comes out
        // as -1 (0xFF).
        if (position == hexText.length())
            return -1;

        return StringUtil2.hexDigitValue(hexText.charAt(position++));
    }
}
