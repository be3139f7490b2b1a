/*
 * Holds one bitmap image as a blip record, built either from image bytes in memory or by reading a
 * record stream. Reading parses the UIDs and the flag byte, then leaves the pixel data in the
 * stream behind a BitmapSource. On its first call, getImageBytes loads that data and caches it.
 * Writing emits the UIDs, the flag and the image bytes. For type 7 data it drops the 14-byte file
 * header, which BitmapSource rebuilds when reading.
 */
package tika.words;

import tika.words.internal.BlipUid;
import tika.words.internal.EndRecordLocator;
import tika.words.internal.StreamReader;

final class BitmapBlip extends Blip
{
    BitmapBlip() {}
    
    /**
     * Only image types 5, 6 and 7 are accepted, and the type is taken from the bytes themselves.
     * Any other format throws, after the header type and instance have already been set.
     */
    BitmapBlip(BlipUid primaryUid, byte[] imageBytes, int blipFlag) throws Exception
    {
        super(primaryUid);
        this.blipFlag = blipFlag;
        this.setImageType(FileFormatUtil.toBlipType(EndRecordLocator.getImageFormat(imageBytes)));
        switch (this.getImageType())
        {
            case 5:
            case 6:
            case 7:
                this.imageBytes = imageBytes;
                break;
            default:
                throw new IllegalStateException("Not expected other image formats here.");
        }
    }

    /**
     * The bitmap bytes, or null if read from a BlipStore.
     */
    private byte[] imageBytes;

    /**
     * A BitmapBlip uses this item to read from a BlipStore.
     */
    private BitmapSource bitmapSource;

    private int blipFlag;

    /**
     * Reads the specific record implementation data
     * from the escher record stream.
     */
    @Override
    protected final void readBody(StreamReader reader) throws Exception
    {
        // Offsets are measured from the start of the body, so the number of UIDs, which depends on
        // the header instance, need not be known in advance.
        int baseOffset = (int)reader.getBaseStream().getPosition();

        this.readUids(reader);

        this.blipFlag = reader.readByte() & 0xFF;

        int bytesRead = (int)reader.getBaseStream().getPosition() - baseOffset;
        // Example: a body length of 1000 with one 16-byte UID and a one-byte flag leaves 1000 - 17
        // = 983 bytes of image data. With a secondary UID it leaves 967.
        int remainingBytes = this.getHeader().getLength() - bytesRead;
        this.bitmapSource = new BitmapSource(reader, (int)reader.getBaseStream().getPosition(), remainingBytes, this.getImageType());

        // Jumping to the end of the record leaves the reader at the next record without reading
        // the image data now.
        reader.getBaseStream().setPosition(baseOffset + this.getHeader().getLength());
    }
    
    /**
     * Writes the specific record data to the escher record stream.
     */
    @Override
    protected final void writeBody(MessageFormatter writer) throws Exception
    {
        this.writeUids(writer);
        
        writer.writeByte((byte)this.blipFlag);

        // BMP data is written without its 14-byte file header.
        byte[] bitmapBytes = this.getImageBytes();
        // Type 7 data carries a file header that the stored form omits, so its first 14 bytes are
        // skipped; other types are written whole.
        if (this.getImageType() == 7)
        {
            writer.write(bitmapBytes, 14, bitmapBytes.length - 14);
        }
        else
        {
            writer.write(bitmapBytes);
        }
    }
    
    /**
     * Gets the bitmap in an uncompressed form.
     */
    @Override
    final byte[] getImageBytes() throws Exception
    {
        // Loads at most once, and later calls return the cached array. With neither bytes nor a
        // source, null is returned.
        if (this.imageBytes == null && this.bitmapSource != null)
        {
            this.imageBytes = this.bitmapSource.readBitmapBytes();
        }
        return imageBytes;
    }
    
    @Override
    final int getBlipFlag()
    {
        return this.blipFlag;
    }

    /**
     * Reads the bitmap data from its stream on demand.
     */
    static final class BitmapSource
    {
        /**
         * The stream is the same reader used for the records, so readBitmapBytes moves its
         * position.
         */
        BitmapSource(StreamReader stream, int dataOffset, int dataLength, int imageType)
        {
            this.stream = stream;
            this.dataOffset = dataOffset;
            this.dataLength = dataLength;
            this.imageType = imageType;
        }

        /**
         * The stream that is represented.
         */
        private StreamReader stream;

        /**
         * The zero based data offset of the bitmap data into the stream.
         */
        private int dataOffset;

        private int dataLength;

        private int imageType;

        /**
         * Reads the bitmap bytes from the stream.
         * @return The uncompressed bitmap bytes.
         */
        final byte[] readBitmapBytes() throws Exception
        {
            // Seeking first makes each read independent of where the shared stream was left.
            this.stream.getBaseStream().setPosition(this.dataOffset);

            if(this.imageType == 7)
            {
                // BMP data is stored without its file header, so it is rebuilt here.
                return EndRecordLocator.readBitmapWithFileHeader(this.stream, this.dataLength);
            }
            else
            {
                return this.stream.readBytes(this.dataLength);
            }
        }
    }
}
