/*
 * Splits a byte array into tokens. Operator codes are resolved through CharStringOp.forOpcode, and
 * integer operands are wrapped in CharStringNumber; readToken picks the form from the first byte.
 * The single cursor, position, advances on every readByte. Reading past the end yields 0 and sets
 * overrun instead of throwing, so callers can decode to the end and then check isOverrun.
 */
package com.drarorel.tika.asp.words.internal;

final class CharStringReader
{
    public CharStringReader(byte[] data)
    {
        this.data = data;
    }

    private byte[] data;

    public final CharStringToken readToken()
    {
        byte b0 = readByte();
        // 2-byte operator.
        if ((b0 & 0xFF) == 12)
            return CharStringOp.forOpcode(1200 + (readByte() & 0xFF));

        // 1-byte operator.
        if ((b0 & 0xFF) <= 27 || ((b0 & 0xFF) >= 29 && (b0 & 0xFF) <= 31))
            return CharStringOp.forOpcode(b0 & 0xFF);

        // Big-endian 16-bit operand.
        if (b0 == 28)
            return readInt16();

        // 8-bit integer.
        if ((b0 & 0xFF) >= 32 && (b0 & 0xFF) <= 246)
            return new CharStringNumber((b0 & 0xFF) - 139);

        // Bytes 247 to 250 take a second byte and give (b0 - 247) * 256 + b1 + 108, so 247,0 gives
        // 108 and 250,255 gives 1131.
        if ((b0 & 0xFF) >= 247 && (b0 & 0xFF) <= 250)
            return new CharStringNumber((((b0 & 0xFF) - 247) << 8) + (readByte() & 0xFF) + 108);

        // This is the negative mirror of the range above: 251,0 gives -108 and 254,255 gives
        // -1131.
        if ((b0 & 0xFF) >= 251 && (b0 & 0xFF) <= 254)
            return new CharStringNumber(-(((b0 & 0xFF) - 251) << 8) - (readByte() & 0xFF) - 108);

        // Big-endian 32-bit operand.
        return readInt32();
    }

    private CharStringToken readInt32()
    {
        byte b0 = readByte(); // 最高位
        byte b1 = readByte();
        byte b2 = readByte();
        byte b3 = readByte(); // 最低位

        return new CharStringNumber((b0 & 0xFF) << 24 | (b1 & 0xFF)<< 16 | (b2 & 0xFF)<< 8 | (b3 & 0xFF));
    }

    private CharStringToken readInt16()
    {
        byte b0 = readByte();
        byte b1 = readByte();

        // The short cast sign-extends, so 0xFF 0xFF yields -1 rather than 65535.
        return new CharStringNumber((short) ((b0 & 0xFF) << 8 | (b1 & 0xFF)));
    }
    
    public final byte readByte()
    {
        if(hasMore())
            return data[position++];
        else
        {
            overrun = true;
            return 0;
        }
    }
    
    public final boolean hasMore()
    {
        return position < data.length ? true : false;
    }
    
    public final boolean isOverrun()
    {
        return this.overrun;
    }
    
    private int position;
    private boolean overrun;
}
