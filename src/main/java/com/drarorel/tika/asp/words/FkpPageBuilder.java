/*
 * Packs runs into one 512-byte page: range records grow from the start, entry payloads are written
 * downward from offset 510, and byte 511 holds the record count. tryAdd is called until it returns
 * false, and finish then lays down the table and returns the page bytes with their cp range.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.Encodings;
import com.drarorel.tika.asp.words.internal.IntMap;
import com.drarorel.tika.asp.words.internal.LittleEndianWriter;

abstract class FkpPageBuilder
{
    protected FkpPageBuilder(int recordSize)
    {
        this.table = new RangeList(recordSize);
        this.buffer = new ByteBuffer2(512);
        this.output = new LittleEndianWriter(this.buffer, Encodings.getDefault());
        this.freeOffset = 510;
    }

    private RangeList table;

    private int freeOffset;

    private LittleEndianWriter output;

    private ByteBuffer2 buffer;

    private IntMap offsets = new IntMap();

    protected abstract Object wrapValue(int offset);

    final boolean tryAdd(int firstCp, int limitCp, FkpEntry item) throws Exception
    {
        int hashCode = item.hashCode();
        int offset;
        // An entry whose hash code is already stored reuses that offset, so the page only needs
        // room for one more range record.
        if (!IntMap.isMissing(offset = this.offsets.get(hashCode)))
        {
            if (!this.hasRoomFor(0))
                return false;
        }
        else
        {
            offset = 0;
            int size = item.computeSize(true);
            // The size is rounded up to even so that the stored offset, counted in 2-byte words,
            // is exact; for example, freeOffset 510 and size 7 give size 8, freeOffset 502 and
            // offset 251.
            if (DoubleUtil.isOdd(size))
            {
                size++;
            }

            if (!this.hasRoomFor(size))
                return false;

            // A zero-size entry keeps offset 0 and is not added to the map.
            if (size > 0)
            {
                this.freeOffset -= size;
                this.buffer.seek(this.freeOffset, 0);
                item.writeTo(this.output, true);
                offset = this.freeOffset / 2;
                this.offsets.set(hashCode, offset);
            }
        }

        this.table.add(firstCp, limitCp, this.wrapValue(offset));
        return true;
    }

    private int remainingSpace()
    {
        return this.freeOffset - this.table.getSize();
    }

    private boolean hasRoomFor(int space)
    {
        if (this.remainingSpace() >= this.table.getRecordSize() + space)
            return true;
        else
            return false;
    }

    final IndexedData finish() throws Exception
    {
        this.buffer.seek(0L, 0);
        this.table.writeItems(this.output);
        this.buffer.seek(511L, 0);
        this.output.writeByte((byte)(this.table.getCount()));
        return new IndexedData(this.table.getFirstCp(), this.table.getLastCp(), this.buffer.toByteArray());
    }
}
