/*
 * Keeps a list of 32-bit values stored as unsigned longs in a LongList. They are read from and
 * written to a stream as consecutive ints through StreamReader and StreamWriter using
 * TextEncoding.charset(). The stream constructor reads the whole 4-byte entries from the start of
 * the stream, and toBytes writes them back in the same order.
 */
package tika.words.internal;

class OffsetList {
    OffsetList() {
    }

    OffsetList(DataStream stream) throws Exception {
        DataStream stm = stream;
        stm.seek(0);
        int count = (int) stm.length() / 4;
        readEntries(stm, count);
    }

    private void readEntries(DataStream stream, int count) throws Exception {
        StreamReader reader = new StreamReader(stream, TextEncoding.charset());

        // Capacity is grown once for all new entries before any are added.
        int capacity = values.getCount() + count;
        if (values.getCapacity() < capacity) {
            values.setCapacity(capacity);
        }

        for (int i = 0; i < count; i++) {
            values.add(reader.readInt() & 0xFFFFFFFFL);
        }
    }

    final ByteBuffer2 toBytes() throws Exception {
        ByteBuffer2 stream = new ByteBuffer2();
        StreamWriter writer = new StreamWriter(stream, TextEncoding.charset());
        for (int i = 0; (0xFFFFFFFFL & i) < values.getCount(); i++) {
            int offset = get(i);
            writer.writeInt(offset);
        }
        return stream;
    }

    final void add(int value) {
        values.add(value & 0xFFFFFFFFL);
    }

    final int get(int index) {
        // Casting back to int keeps the bits, so the 4294967295 stored by add(-1) comes back as
        // -1.
        return (int) values.get(index);
    }

    final int getCount() {
        return values.getCount();
    }

    private LongList values = new LongList();
}
