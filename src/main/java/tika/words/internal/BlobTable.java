/*
 * Stores a count-prefixed list of byte blobs as one concatenated data array plus count+1 one-based
 * offsets, where blob i covers offsets[i]-1 up to offsets[i+1]-1 of data. A table is built either
 * from an in-memory list or by read, which parses count, offset width, offsets and data from an
 * OffsetReader. write emits the same layout, and sizeOf and getSize predict its encoded length.
 */
package tika.words.internal;

import java.util.ArrayList;

final class BlobTable
{
    private BlobTable()
    {
    }

    public BlobTable(ArrayList<byte[]> items) throws Exception
    {
        if (items.size() == 0)
        {
            this.data = new byte[0];
            this.offsets = new int[0];
            this.count = 0;
            return;
        }

        ByteBuffer2 dataStream = new ByteBuffer2();
        try
        {
            this.count = items.size();
            this.offsets = new int[items.size() + 1];

            // Offsets are one-based, so the first blob starts at 1; for example, blobs of lengths
            // 2 and 3 give offsets {1, 3, 6}.
            this.offsets[0] = 1;
            for (int i = 0; i < items.size(); i++)
            {
                byte[] item = items.get(i);

                dataStream.write(item, 0, item.length);
                this.offsets[i + 1] = ((int) dataStream.getPosition()) + 1;
            }
            this.data = dataStream.toByteArray();
        }
        finally
        {
            dataStream.close();
        }
    }

    public static BlobTable read(OffsetReader stream) throws Exception
    {
        BlobTable toReturn = new BlobTable();

        toReturn.count = stream.readWord() & 0xFFFF;
        if (toReturn.count == 0)
        {
            toReturn.data = new byte[0];
            toReturn.offsets = new int[0];
            return toReturn;
        }

        short offSize = stream.readOffsetSize();
        toReturn.offsets = stream.readOffsets(offSize, toReturn.count + 1);

        for (int i = 0; i < toReturn.offsets.length; i++)
        {
            // Rejects offsets below 1 and any offset smaller than the one before it, so every blob
            // range has a nonnegative length that ends within data.
            if ((toReturn.offsets[i] < 1)
                || ((i > 0) && (toReturn.offsets[i] < toReturn.offsets[i - 1])))
            {
                throw new IllegalStateException("Invalid offset.");
            }
        }

        // The last offset minus one is the total data length.
        int length = toReturn.offsets[toReturn.count] - 1;
        toReturn.data = stream.readBytes(length);

        return toReturn;
    }

    public final void write(OffsetWriter stream) throws Exception
    {
        stream.writeUnsignedShort((short) this.count);
        if (this.count == 0)
            return;

        short offSize = offsetSize(this.data.length);

        stream.writeOffsetByte(offSize);
        stream.writeOffsets(this.offsets, offSize);
        stream.writeBytes(this.data);
    }

    public static int sizeOf(int count, int dataLength)
    {
        if (count == 0)
        {
            return 2;
        }

        // The encoded size is a 2-byte count, a 1-byte width, count+1 offsets of that width, then
        // the data; for example, 2 blobs with 5 data bytes give 3 + 1*3 + 5 = 11.
        return 3 + (offsetSize(dataLength) * (count + 1)) + dataLength;
    }

    private static short offsetSize(int size)
    {
        // Adds one because the largest stored offset is length+1; for example, 255 data bytes need
        // offset 256 and therefore a width of 2.
        size += 1;
        if (size < 256)
        {
            return 1;
        }
        if (size < 65536)
        {
            return 2;
        }
        if (size < 16777216)
        {
            return 3;
        }
        return 4;
    }

    private int[] offsets;

    private byte[] data;

    private int count;

    public final int getSize()
    {
        return sizeOf(this.count, this.data.length);
    }

    public final int getCount()
    {
        return this.count;
    }

    public final byte[] getBlob(int index)
    {
        if ((index < 0) || (index >= this.count))
        {
            throw new IllegalArgumentException(
                "Specified argument was out of the range of valid values.\r\nParameter name: index");
        }

        // Converts the one-based offset to a data index; the blob length is the gap to the next
        // offset.
        int startPos = this.offsets[index] - 1;
        byte[] toReturn = new byte[this.offsets[index + 1]
            - this.offsets[index]];

        for (int i = 0; i < toReturn.length; i++)
        {
            toReturn[i] = this.data[startPos + i];
        }
        return toReturn;
    }
}
