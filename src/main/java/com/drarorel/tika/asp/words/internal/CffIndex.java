/*
 * Copies a whole CFF INDEX, header and data, as one raw byte block sized from its count, offset
 * size and last offset.
 */
package com.drarorel.tika.asp.words.internal;

final class CffIndex
{
    private CffIndex()
        {
        }

    public static CffIndex parse(CffInput input) throws Exception
        {
        CffIndex index = new CffIndex();

        int count = input.readUInt16() & 0xFFFF;
        int headerSize = 2;
        int length = 2;
        // A count of 0 leaves just the 2-byte count as the whole index.
        if (count != 0)
            {
            int offSize = input.readUInt8();
            input.getStream().seek(input.getStream().position() + count * offSize);
            int lastOffset = 0;
            for (int i = 0; i < offSize; i++)
                {
                lastOffset = (lastOffset << 8) | input.readUInt8();
                }
            headerSize = 3 + (count + 1) * offSize;
            // Offsets start at 1, so the data length is lastOffset - 1; count 2, offSize 1 and
            // offsets 1, 4, 9 give a 6-byte header and 8 data bytes, 14 in all.
            length = headerSize + lastOffset - 1;
            }
        // Rewinds to the start of the index, so the copied block holds the header, offsets and data.
        input.getStream().seek(input.getStream().position() - headerSize);
        index.data = input.readBytes(length);

        return index;
        }

    public final void writeTo(CffOutput output) throws Exception
        {
        output.writeBytes(data);
        }

    public final int getSize()
        {
        return data.length;
        }

    private byte[] data;
    }
