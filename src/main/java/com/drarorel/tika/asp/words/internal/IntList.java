/*
 * Keeps a growable list of 32-bit integers, stored as unsigned values in a LongList, and can load
 * them from a stream of 4-byte entries or write them out with a little-endian writer.
 */
package com.drarorel.tika.asp.words.internal;

class IntList
{
    IntList()
    {
        this.values = new LongList();
    }

    IntList(final InputSource stream) throws Exception
    {
        this.values = new LongList();
        stream.seek(0L, 0);
        // The entry count is the stream length divided by 4, so 1 to 3 trailing bytes are not
        // read.
        this.readEntries(stream, (int)stream.length() / 4);
    }

    private void readEntries(final InputSource stream, final int capacity) throws Exception
    {
        final BinaryReader reader = new BinaryReader(stream, Encodings.getDefault());
        final int newCapacity = this.values.getCount() + capacity;
        if (this.values.getCapacity() < newCapacity)
        {
            // Grows the list once up front rather than once per added entry.
            this.values.setCapacity(newCapacity);
        }
        for (int i = 0; i < capacity; ++i)
        {
            this.values.add(reader.readInt32() & 4294967295L);
        }
    }

    final ByteBuffer2 toStream() throws Exception
    {
        final ByteBuffer2 memStream = new ByteBuffer2();
        final LittleEndianWriter writer = new LittleEndianWriter(memStream, Encodings.getDefault());
        for (int i = 0; (i & 4294967295L) < this.values.getCount(); ++i)
        {
            writer.writeInt(this.get(i));
        }
        return memStream;
    }

    final void add(final int value)
    {
        this.values.add(value & 4294967295L);
    }

    final int get(final int index)
    {
        final long value = this.values.get(index);
        // Casting back keeps the low 32 bits, so a stored 4294967295 returns as -1.
        return (int)value;
    }

    final int getCount()
    {
        return this.values.getCount();
    }

    private LongList values;
}
