/*
 * A record of type 0xF009 whose body is four int32 values. They are kept as a packed origin and a
 * packed extent that callers can read and replace.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;

final class ShapeBoundsRecord extends OfficeArtRecord
{
    ShapeBoundsRecord()
    {
        super(0xF009, 1);
    }

    @Override
    final protected void readBody(BinaryReader reader) throws Exception
    {
        // The origin packs the first two values. The extent packs the third minus the first and
        // the fourth minus the second, so 10, 20, 110, 70 give 100 and 50.
        int top = reader.readInt32();
        int left = reader.readInt32();
        int right = reader.readInt32();
        int bottom = reader.readInt32();
        origin = com.drarorel.tika.asp.words.internal.PackedPoint.pack(top, left);
        extent = com.drarorel.tika.asp.words.internal.StreamUtil.packSize(right - top, bottom - left);
    }

    @Override
    final protected void writeBody(OfficeArtOutput output) throws Exception
    {
        // The low and high halves of origin are written first, then each of those halves with the
        // matching half of extent added.
        output.write((int)origin);
        output.write((int)(origin >> 32));
        output.write((int)origin + (int)extent);
        output.write((int)(origin >> 32) + (int)(extent >>> 32));
    }

    final long getOrigin()
    {
        return origin;
    }

    final void setOrigin(long value)
    {
        origin = value;
    }

    final long getExtent()
    {
        return extent;
    }

    final void setExtent(long value)
    {
        extent = value;
    }

    private long origin = 0;
    private long extent = 0;
}
