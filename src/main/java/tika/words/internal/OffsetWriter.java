/*
 * Encodes the table primitives onto a BinaryWriter, namely unsigned shorts, an offset-width byte,
 * and offset arrays written at one chosen width of 1 to 4 bytes, in the layout that OffsetReader
 * decodes.
 */
package tika.words.internal;

final class OffsetWriter
{
    private BinaryWriter out;

    public OffsetWriter(BinaryWriter stream)
    {
        this.out = stream;
    }

    public final void writeBytes(byte[] buf) throws Exception
    {
        out.write(buf);
    }

    public final void writeUnsignedShort(short s) throws Exception
    {
        out.writeUInt16(s & 0xFFFF);
    }

    public final void writeOffsetByte(short s) throws Exception
    {
        // Widths above 4 or below 0 are refused before anything is written.
        if ((s < 0) || (s > 4))
            throw new IllegalStateException("Invalid offset.");
        out.writeByte((byte) s);
    }

    public final void writeOffsets(int[] offsets, short offSize)
        throws Exception
    {
        // Every offset uses the same width, and with width 1 the cast keeps only the low byte, so
        // the width must fit the largest offset, as BlobTable's offsetSize ensures.
        for (int i : offsets)
        {
            switch (offSize)
            {
                case 1:
                    out.writeByte((byte) i);
                    break;

                case 2:
                    out.writeUInt16(i);
                    break;

                case 3:
                    out.writeUInt24(i);
                    break;

                case 4:
                    out.writeInt32(i);
                    break;

                default:
                    throw new IllegalStateException(
                        "Unexpected offset size.");
            }
        }
    }
}
