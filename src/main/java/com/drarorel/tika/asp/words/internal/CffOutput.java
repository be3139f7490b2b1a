/*
 * Writes CFF-style primitive values and offset arrays through a big-endian writer, mirroring what
 * CffInput reads. IndexedBlobTable.write calls writeUShort, writeOffsetByte, writeOffsets and
 * writeBytes in that order to emit a whole table. Each value goes straight to the writer in call
 * order, with no position tracking.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Represent the unified write interface for writing to particular sections of a CFF file.
 */
final class CffOutput {
    /**
     * Initializes the underlying stream accessor with the given writer.
     *
     * @param writer The binary writer to use.
     */
    public CffOutput(BigEndianWriter writer) {
        this.writer = writer;
    }

    /**
     * Writes the specified array to the stream.
     * @param bytes The array to write.
     * @throws Exception
     */
    public final void writeBytes(byte[] bytes) throws Exception {
        writer.writeBytes(bytes);
    }

    /**
     * Writes the specified value to the stream.
     * @param value The value to write.
     * @throws Exception
     */
    public final void writeUShort(short value) throws Exception {
        // The mask turns the signed short into 0 to 65535 before it reaches the writer, so (short)
        // -1 is written as 65535.
        writer.writeShort(value & 0xFFFF);
    }

    /**
     * Writes the specified value to the stream.
     * @param value The value to write.
     * @throws Exception
     */
    public final void writeOffsetByte(short value) throws Exception {
        // Only values 0 through 4 pass; anything else throws before any byte is written.
        if (value < 0 || value > 4) // offset size can't be negative or be larger than 4
            throw new IllegalStateException("Invalid offset.");

        writer.writeByte((byte) value);
    }

    /**
     * Writes the specified array (must be not null) to the stream.
     *
     * @param offsets The array of offsets to write.
     * @param offSize The width to write each offset.
     * @throws Exception
     */
    public final void writeOffsets(int[] offsets, short offSize) throws Exception {
    	// Each offset is written with offSize bytes, which must match the width written by
    	// writeOffsetByte for a reader to decode them; no range check is made, and in the one-byte
    	// case the cast keeps only the low 8 bits, so 300 is written as 44.
    	for (int offset : offsets)
            // Depending on the supplied value, write it into the stream.
            switch (offSize){
            	case 1:
                    writer.writeByte((byte) offset);
                    break;
                case 2:
                    writer.writeShort(offset);
                    break;
                case 3:
                    writer.writeUInt24(offset);
                    break;
                case 4:
                    writer.writeInt(offset);
                    break;
                default:
                    throw new IllegalStateException("Unexpected offset size.");
            }
    }

    private BigEndianWriter writer;
}
