/*
 * A record of type 0xF11E holding 32-bit integers, with their count kept in the header's instance
 * field.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;

final class IntArrayRecord extends OfficeArtRecord
{
    IntArrayRecord()
    {
        super(0xF11E, 0);
    }

    @Override
    final protected void readBody(BinaryReader reader) throws Exception
    {
        // The instance field gives how many int32 values follow.
        int length = getHeader().getInstance();
        values = new int[length];
        for (int i = 0; i < length; i++)
        {
            values[i] = reader.readInt32();
        }
    }

    @Override
    final protected void writeBody(OfficeArtOutput output) throws Exception
    {
        // The count is stored in the header before the values are written, so it always matches
        // the array length.
        getHeader().setInstance(values.length);
        for (int i = 0; i < values.length; i++)output.write(values[i]);
    }

    private int[] values;
}
