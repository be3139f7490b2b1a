/*
 * Reads a record whose third byte gives its size, then keeps the whole record, header bytes
 * included, as raw data that write copies back unchanged.
 */
package tika.words.internal;

final class ByteRecord
{
    private ByteRecord()
    {
    }

    public static ByteRecord read(OffsetReader stream) throws Exception
    {
        ByteRecord toReturn = new ByteRecord();

        stream.readUnsignedByte();
        stream.readUnsignedByte();
        short recordSize = stream.readUnsignedByte();
        stream.readOffsetSize();
        // step back over the four bytes just read
        stream.getStream().setPosition(stream.getStream().getPosition() - 4L);
        // The rewind before this read makes data start at the first header byte, so recordSize
        // counts the four header bytes as well.
        toReturn.data = stream.readBytes(recordSize);

        return toReturn;
    }

    public final void write(OffsetWriter stream) throws Exception
    {
        stream.writeBytes(this.data);
    }

    private byte[] data;

    public final int getSize()
    {
        return this.data.length;
    }
}
