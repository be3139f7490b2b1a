/*
 * Stores a count, count + 1 one-based offsets and one concatenated data array, so entry i is the
 * data from offsets[i] - 1 up to offsets[i + 1] - 1. read parses this layout from a CffInput, the
 * list constructor builds it from separate byte arrays, write emits it through a CffOutput using
 * the smallest offset width that fits, and getEntry copies one entry out. An empty table holds
 * zero-length arrays and is serialized as its count alone.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.ArrayList;

/**
 * A counted list of binary entries addressed by offsets (a CFF INDEX).
 */
final class IndexedBlobTable {
    /**
     * Reads the table from the current position in the specified reader.
     *
     * @param input The reader to use.
     * @return The produced instance.
     * @throws Exception
     */
    public static IndexedBlobTable read(CffInput input) throws Exception {
    	IndexedBlobTable table = new IndexedBlobTable();
        // Loads the number of items in the table.
        table.count = input.readUInt16() & 0xFFFF;
        if (table.count == 0) {
            table.data = new byte[0];
            table.offsets = new int[0];
            return table;
        }

        // Loads the offset size to use.
        int offSize = input.readUInt8Alt();
        // count + 1 offsets are read, and the last one marks the end of the data.
        table.offsets = input.readOffsets((short) offSize, table.count + 1);

        // Offsets start at one and must never decrease, so that every entry lies within the data.
        int previous = 1;
        // The first offset must be at least 1 and none may fall below the one before it, so 1, 4,
        // 4, 9 is accepted with an empty middle entry and 8 data bytes, while 1, 5, 3 throws.
        for (int offset : table.offsets) {
            if (offset < previous)
                throw new IllegalStateException("Invalid offset.");
            previous = offset;
        }

        // Calculate the total size of the sub-table data.
        int dataLength = table.offsets[table.count] - 1;
        // Load the data of all entries at once.
        table.data = input.readBytes(dataLength);
        return table;
    }

    /**
     * Initializes from the specified data.
     * <param name="blobs">The data blobs to initialize with.</param>
     * @throws Exception
     */
    public IndexedBlobTable(ArrayList<byte[]> blobs) throws Exception {
        // Is there any to write?
        if (blobs.size() == 0) {
            // An empty list gives count 0 with no offsets, the same state read produces for a zero
            // count.
            this.data = new byte[0];
            this.offsets = new int[0];
            this.count = 0;
            return;
        }

        ByteBuffer2 buffer = new ByteBuffer2();
        try {
            this.count = blobs.size();
            this.offsets = new int[this.count + 1];
            // Offsets are one-based, matching what read accepts and what getEntry subtracts.
            this.offsets[0] = 1;

            // Writes all the specified items from a list of binary data into a single byte buffer and
            // calculates its offsets for each item so they could be referred to by their index later.
            for (int i = 0; i < this.count; ++i) {
            	// Blobs of 3 and 5 bytes produce offsets 1, 4 and 9 and 8 bytes of data.
            	byte[] blob = blobs.get(i);
                buffer.write(blob, 0, blob.length);
                // Update the offset of the end of the item.
                this.offsets[i + 1] = (int) buffer.position() + 1;
            }

            // Copy resulting data from buffer into our internal storage.
            this.data = buffer.toByteArray();
        } finally {
            // The buffer is closed even when a write fails.
            buffer.close();
        }
    }

    /**
     * Writes this instance to the specified output.
     *
     * @param output The output to use.
     * @throws Exception
     */
    public final void write(CffOutput output) throws Exception {
        // Write out the number of items in this instance, using the UInt16 basic data type.
        output.writeUShort((short) this.count);
        // An empty table only has the first field: "count".
        if (this.count == 0)
            return;

        // Calculate the offset size of each item in this instance, using its specific offset size.
        short offSize = offsetSize(this.data.length);
        // The width is derived from the data length alone and recomputed on every write, so the
        // stored offsets are written at the smallest width that holds the final offset.
        output.writeOffsetByte(offSize);
        output.writeOffsets(this.offsets, offSize);
        output.writeBytes(this.data);
    }

    /**
     * Gets the total number of bytes needed to store the specified data as an indexed blob table.
     *
     * @param itemsCount The count of items in the table.
     * @param dataLength The size of data to be written to the table.
     *
     * @return The size of blob in bytes.
     */
    public static int sizeOf(int itemsCount, int dataLength) {
        // An index with no items is represented by a single UInt16 count field, thus two bytes.
        if (itemsCount == 0)
            return 2;

        // The offset array has count + 1 entries, each using offSize bytes.
        return 3 + offsetSize(dataLength) * (itemsCount + 1) + dataLength;
    }

    /**
     * Calculates the offset size depending on the length of content.
     *
     * @param dataLength The length of data to compute the offset size within.
     *
     * @return The offset size (1..4) bytes.
     */
    private static short offsetSize(int dataLength) {
        // One is added to the entry's length for compensating the 'first' offset value.
        int value = dataLength + 1;
        // Return the expected size of offsets, precisely, the least amount of bytes to use.
        if (value < 0x100)
            return 1;
        else if (value < 0x10000)
            return 2;
        else if (value < 0x1000000)
            return 3;
        else
            return 4;
    }

    /**
     * Gets the size of this instance.
     */
    public final int getSize() {
        // The size matches what write emits: 2 bytes of count, 1 byte of width, width × (count +
        // 1) offset bytes, then the data; 2 entries with 8 data bytes give 3 + 1 × 3 + 8 = 14,
        // while 255 data bytes need a final offset of 256 and thus a width of 2.
        return sizeOf(this.count, this.data.length);
    }

    /**
     * Gets the count of entries inside this instance.
     */
    public final int getEntryCount() {
        return this.count;
    }

    /**
     * Returns the binary data of a specified entry (a chunk within the blob).
     *
     * @param index The index to retrieve.
     *
     * @return The specified entry.
     *
     * @exception IllegalArgumentException The index is out of range.
     */
    public final byte[] getEntry(int index) {
        if (index < 0 || index >= this.count)
            throw new IllegalArgumentException("Specified argument was out of the range of valid values.\r\n" + "Parameter name: index");

        // Retrieves the offset of the item and its length.
        int startOffset = this.offsets[index] - 1;
        // With offsets 1, 4, 9, entry 1 starts at data index 3 and is 9 - 4 = 5 bytes long.
        int length = this.offsets[index + 1] - this.offsets[index];

        // A new array is returned on each call, so changing it leaves the table unchanged.
        byte[] value = new byte[length];
        for (int i = 0; i < length; i++)
            // Copy the bytes of the entry.
            value[i] = this.data[startOffset + i];
        return value;
    }

    /**
     * Constructs an empty instance.
     */
    private IndexedBlobTable() {
    }

    private int count;
    private int[] offsets;
    private byte[] data;
}
