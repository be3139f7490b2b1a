/*
 * Wraps an ArrayUtil2 reader to decode the table primitives: unsigned bytes, 16-bit words, an
 * offset-width byte, and offset arrays of 1 to 4 bytes each. The position at construction is kept
 * as base, so seekTo positions are relative to where this reader started.
 */
package tika.words.internal;

final class OffsetReader
{
    private ArrayUtil2 reader;
    private long base;

    public OffsetReader(ArrayUtil2 reader) throws Exception
    {
        this.reader = reader;
        // Captured once; every later seekTo adds its position to this base.
        this.base = reader.getStream().getPosition();
    }

    public final byte[] readBytes(int length) throws Exception
    {
        return reader.readBytes(length);
    }

    public final short readUnsignedByte() throws Exception
    {
        return (short) (reader.readByte() & 255);
    }

    public final short readWord() throws Exception
    {
        // Returns the raw signed short; callers that need an unsigned count mask it with 0xFFFF,
        // as BlobTable.read does.
        return reader.readShort();
    }

    public final short readWordAlt() throws Exception
    {
        return reader.readShort();
    }

    public final short readOffsetSize() throws Exception
    {
        return (short) (reader.readByte() & 255);
    }

    public final int[] readOffsets(short offSize, int count) throws Exception
    {
        // Reads count offsets of offSize bytes each; any width other than 1 to 4 throws
        // IllegalStateException.
        int[] toReturn = new int[count];
        for (int i = 0; i < count; i++)
        {
            switch (offSize)
            {
                case 1:
                    // Masking keeps single-byte offsets in 0..255 instead of sign-extending them.
                    toReturn[i] = reader.readByte() & 255;
                    break;

                case 2:
                    toReturn[i] = reader.readShort() & 0xFFFF;
                    break;

                case 3:
                    toReturn[i] = reader.readInt24();
                    break;

                case 4:
                    toReturn[i] = (int) (long) reader.readUInt32();
                    break;

                default:
                    throw new IllegalStateException(
                        "Unexpected offset size.");
            }
        }
        return toReturn;
    }

    public final void seekTo(int position) throws Exception
    {
        reader.getStream().setPosition(base + position);
    }

    public final OutputSink getStream()
    {
        return reader.getStream();
    }
}
