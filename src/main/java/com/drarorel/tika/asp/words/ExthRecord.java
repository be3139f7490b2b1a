package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BigEndianReader;

final class ExthRecord
{
    int type;

    byte[] data;

    final int getIntValue()
    {
        // Big-endian 32-bit value from the first four bytes, e.g. 00 00 00 01 gives 1. It needs
        // at least 4 bytes of data.
        return (data[0] & 0xff) << 24 | (data[1] & 0xff) << 16 | (data[2] & 0xff) << 8 | (data[3] & 0xff);
    }

    private int length;

    final void read(BigEndianReader data) throws Exception
    {
        this.type = (int)(long)data.readInt();
        this.length = data.readInt();
        // The length counts the 8 bytes of type and length, so a length of 8 means an empty
        // payload.
        if (this.length < 8)
            throw new IllegalStateException("Invalid EXTH record length.");

        this.data = data.readBytes(((int)(long)this.length) - 8);
    }
}
