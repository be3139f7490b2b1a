package tika.words;

import tika.words.internal.ArrayUtil2;

final class ExthRecord
{
    int identifier;
    private int length;
    byte[] data;

    final void read(ArrayUtil2 reader) throws Exception
    {
        identifier = (int)(long)reader.readUInt32();
        length = reader.readUInt32(); // record length, including the 8-byte header

        // Below 8 the payload length would be negative.
        if (length < 8)
        {
            throw new IllegalStateException("Invalid EXTH record length.");
        }

        data = reader.readBytes((int)(long)length - 8);
    }

    final int getIntValue()
    {
        // Big-endian over the first four data bytes. For example, 0x00 0x00 0x02 0x01 gives
        // 0x0201 = 513.
        return ((data[0] & 0xFF) << 24) |
            ((data[1] & 0xFF) << 16) |
            ((data[2] & 0xFF) << 8) |
            (data[3] & 0xFF);
    }
}
