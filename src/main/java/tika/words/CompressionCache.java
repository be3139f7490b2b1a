/*
 * Packs deduplicated items into a 512-byte block. Item data is written downward from byte 510, and
 * finish writes PLC entries mapping position ranges to item indexes from byte 0 upward. store
 * looks up the item's hashCode in hashTable to reuse data already written. Otherwise it pads the
 * size to even, checks free space and writes the data. finish puts the entry count into the last
 * byte and returns the block with the first and last positions.
 */
package tika.words;

import tika.words.internal.ByteBuffer2;
import tika.words.internal.ChangeSet;
import tika.words.internal.MathUtil;
import tika.words.internal.StreamWriter;
import tika.words.internal.TextEncoding;

abstract class CompressionCache
{
	protected CompressionCache(int streamPosition)
	{
		this.buffer = new PlcList(streamPosition);
		this.stream = new ByteBuffer2(512);
		this.writer = new StreamWriter(stream, TextEncoding.getDefault());
		// capacity starts at 510, leaving byte 511 for the entry count written by finish.
		this.capacity = 510;
	}

    private ChangeSet hashTable = new ChangeSet();
    private PlcList buffer;
    private ByteBuffer2 stream;
    private StreamWriter writer;

    private int capacity;

    /**
     * Stores an item and its index in the buffer.
     * 
     * @param start
     *            start position
     * @param end
     *            end position
     * @param data
     *            An item to store.
     * @return True if the item was stored. False if buffer can't fit the item.
     */
    final boolean store(int start, int end, Writable data) throws Exception
    {
        int hashCode = data.hashCode();
        int index;

        // An item whose hashCode is already cached reuses that index, so only one more PLC entry
        // must fit.
        if (ChangeSet.isNotFound(index = hashTable.get(hashCode)) == false)
        {
            if (hasSpace(0) == false)
                return false;
        }
        else
        {
            // A zero-size item keeps index 0; nothing is written and its hash is not cached.
            index = 0;

            int size = data.computeSize(true);

            if (MathUtil.isOdd(size))
                ++size;

            if (hasSpace(size) == false)
                return false;

            if (size > 0)
            {
                // capacity is a byte index not a byte count
                capacity -= size;

                stream.seek(capacity, 0);
                data.writeTo(writer, true);

                // Indexes count 2-byte words: with capacity 510 and size 6, data lands at byte 504
                // and the index is 252.
                index = capacity / 2;
                hashTable.set(hashCode, index);
            }
        }

        Object entry = createEntry(index);
        buffer.add(start, end, entry);

        return true;
    }

    final BinaryBlock finish() throws Exception
    {
        stream.seek(0, 0);
        buffer.writePlcEntries(writer);

        stream.seek(511, 0);
        writer.writeByte((byte)buffer.getEntryCount());

        return new BinaryBlock(
            buffer.getFirstPosition(),
            buffer.getLastPosition(),
            stream.toArray());
    }

    protected abstract Object createEntry(int index);

    private int freeSpace()
    {
        // Free space is the gap between the end of the PLC entries and the lowest data byte
        // written so far.
        return capacity - buffer.getSize();
    }

    private boolean hasSpace(int size)
    {
        // The stride is added because every stored item, new or reused, also adds one PLC entry.
        int entrySize = size + buffer.getEntryStride();

        if (freeSpace() < entrySize)
        {
            return false;
        }
        else
        {
            return true;
        }
    }
}
