/*
 * Reads one record header from the stream's current position into its fields. It skips two bytes
 * after the offset, an int, and two bytes at the end. fileOffset and length are read as unsigned
 * 16-bit values, so each falls in 0 to 65535.
 */
package tika.words;

import tika.words.internal.ArrayUtil2;

final class RecordHeader
{
    int fileOffset;
    short flags;
    short type;
    int length;

    final void readFrom(ArrayUtil2 data)
        throws Exception
    {
        fileOffset = (data.readShort() & 0xFFFF);
        data.getBaseStream().setPosition(data.getBaseStream().getPosition() + 2L);
        data.readInt();
        // flags and type are kept as signed shorts, so values above 32767 read as negative.
        flags = data.readShort();
        type = data.readShort();
        length = (data.readShort() & 0xFFFF);
        data.getBaseStream().setPosition(data.getBaseStream().getPosition() + 2L);
    }
}
