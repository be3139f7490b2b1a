/*
 * Wraps a big-endian reader to read CFF-style primitive values and offset arrays, and to jump to
 * positions measured from where the stream stood when the CffInput was built. The constructor
 * records that position once, and seekTo adds its offset to it, so an instance must be created
 * exactly at the start of the section that later offsets refer to. Every read advances the shared
 * stream, so reads must be called in the order the data is laid out.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Represents the unified read interface for accessing particular sections of a CFF file.
 */
final class CffInput {
    /**
     * Initializes the accessor and records the current position of the stream, to which
     * offsets passed to {@link #seekTo(int)} are relative.
     *
     * @param accessor The accessor.
     * @throws Exception
     */
    public CffInput(BigEndianReader accessor) throws Exception {
        this.stream = accessor;
        // The base is captured once and never updated, so later seeks stay relative to this point
        // even after reads have moved the stream.
        baseOffset = accessor.getBaseStream().position();
    }

    /**
     * Returns a filled byte array with the specified amount of bytes.
     *
     * @param count The amount of bytes to read.
     *
     * @return A filled byte array.
     * @throws Exception
     */
    public final byte[] readBytes(int count) throws Exception {
        // Read a fixed number of bytes from the stream, and return it as is.
        return stream.readBytes(count);
    }

    /**
     * Returns a number of type: UInt8.
     *
     * @return A number of type: UInt8.
     * @throws Exception
     */
    public final short readUInt8() throws Exception {
        // UInt8: unsigned 1-byte value.
        return (short) (stream.readByte() & 0xFF);
    }

    /**
     * Reads data type: UInt16.
     *
     * @return A number of type: UInt16.
     * @throws Exception
     */
    public final short readUInt16() throws Exception {
        // Returns the two bytes as a signed short; a caller that needs the 0 to 65535 value masks
        // it with 0xFFFF, as IndexedBlobTable.read does for its count.
        return stream.readShort();
    }

    /**
     * Returns a number of type: UInt16.
     *
     * @return A number of type: UInt16.
     * @throws Exception
     */
    public final short readUInt16Alt() throws Exception {
        // Reads exactly like readUInt16, so the same masking applies to its result.
        return stream.readShort();
    }

    /**
     * Returns a number of type: UInt8.
     *
     * @return A number of type: UInt8.
     * @throws Exception
     */
    public final short readUInt8Alt() throws Exception {
        short value;
        // Masking with 0xFF before the cast keeps the result in 0 to 255, so a byte 0xF0 gives 240
        // rather than -16.
        return value = (short) (stream.readByte() & 0xFF);
    }

    /**
     * Returns an array of offsets, of the specified byte width and total count.
     *
     * @param offSize The width of each offset.
     * @param count The amount of offsets to read.
     *
     * @return An array of offsets.
     *
     * @exception IllegalStateException The offset size is not in the range 1 to 4.
     * @throws Exception
     */
    public final int[] readOffsets(short offSize, int count) throws Exception {
        int[] offsets = new int[count];
        // The width is checked for each element, so a count of 0 returns an empty array whatever
        // offSize is, while an invalid width with a positive count throws on the first element;
        // with offSize 2 and count 3, six bytes are consumed.
        for (int i = 0; i < count; i++)
            switch (offSize){
            	case 1:
                    offsets[i] = stream.readByte() & 0xFF;
                    break;
                case 2:
                    // The mask keeps two-byte offsets unsigned, so 0xFFFF yields 65535 rather than
                    // -1.
                    offsets[i] = stream.readShort() & 0xFFFF;
                    break;
                case 3:
                    offsets[i] = stream.readUInt24();
                    break;
                case 4:
                    offsets[i] = (int) (long) stream.readInt();
                    break;
                default:
                    throw new IllegalStateException("Unexpected offset size.");
            }

        return offsets;
    }

    /**
     * Sets the stream position to the specified offset, relative to the recorded base position.
     *
     * @param offset The offset.
     * @throws Exception
     */
    public final void seekTo(int offset) throws Exception {
        // With a base of 200, seekTo(10) places the stream at absolute position 210.
        this.stream.getBaseStream().setPosition(baseOffset + offset);
    }

    /**
     * Gets the current input stream.
     * @return The {@link InputSource} representing the stream.
     */
    public final InputSource getStream() {
        return this.stream.getBaseStream();
    }

    private BigEndianReader stream;
    private long baseOffset;
}
