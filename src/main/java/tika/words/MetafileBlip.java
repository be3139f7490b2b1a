/*
 * Holds one metafile image as a blip record, built from image bytes in memory or read from a
 * record stream. Reading parses only the UIDs and hands the rest to MetafileSource. On its first
 * successful call, getImageBytes uses that source to load, decompress and add a header to the
 * data, then caches it. Writing derives the metafile payload and six image parameters from the
 * image bytes. It then stores the payload raw or compressed, depending on its size and the writer
 * options.
 */
package tika.words;

import tika.words.internal.BlipUid;
import tika.words.internal.ByteBuffer2;
import tika.words.internal.CollectionUtil;
import tika.words.internal.EndRecordLocator;
import tika.words.internal.ImageParams;
import tika.words.internal.StreamReader;

final class MetafileBlip extends Blip
{
    MetafileBlip() {}
    
    /**
     * Only image types 2, 3 and 4 are accepted, and the type comes from the bytes. Any other
     * format throws.
     */
    MetafileBlip(BlipUid primaryUid, byte[] imageBytes) throws Exception
    {
        super(primaryUid);
        this.setImageType(FileFormatUtil.toBlipType(EndRecordLocator.getImageFormat(imageBytes)));
        switch (this.getImageType())
        {
            case 2:
            case 3:
            case 4:
                this.imageBytes = imageBytes;
                break;
            default:
                throw new IllegalStateException("Not expecting this image format here.");
        }
    }

    /**
     * The actual bytes read from the document.
     * We cache this from potentially multiple readings.
     */
    private byte[] imageBytes;

    private MetafileSource metafileSource;

    /**
     * Reads the specific record implementation data
     * from the escher record stream.
     */
    @Override
    protected final void readBody(StreamReader reader) throws Exception
    {
        int baseOffset = (int)reader.getBaseStream().getPosition();

        this.readUids(reader);

        // The source records the position just after the UIDs, where the length and parameter
        // fields begin.
        this.metafileSource = new MetafileSource(reader, (int)reader.getBaseStream().getPosition());
        // Jumping to the end of the record leaves the reader at the next record without reading
        // the metafile now.
        reader.getBaseStream().setPosition(baseOffset + this.getHeader().getLength());
    }
    
    /**
     * Writes the specific record data to the escher record stream.
     */
    @Override
    protected final void writeBody(MessageFormatter writer) throws Exception
    {
        // Calling getImageBytes first fills the imageBytes field, which getImageParams below reads
        // directly.
        byte[] metafileBytes = EndRecordLocator.getMetafileData(this.getImageBytes());
        
        this.writeUids(writer);
        
        // This first length is always the uncompressed payload size, which the reader later passes
        // as the decompression target.
        writer.write(metafileBytes.length);
        ImageParams imageParams;
        imageParams = EndRecordLocator.getImageParams(this.imageBytes);
        writer.write(imageParams.getLeft());
        writer.write(imageParams.getTop());
        writer.write(imageParams.getRight());
        writer.write(imageParams.getBottom());
        writer.write(imageParams.getWidth());
        writer.write(imageParams.getHeight());
        boolean alwaysCompress;
        alwaysCompress = writer.getOptions() != null &&  writer.getOptions().getAlwaysCompressMetafiles();
        // Example: with the option off, a 10000-byte payload is stored raw and a 20000-byte one is
        // compressed. With the option on, every payload is compressed.
        if (!alwaysCompress && !(metafileBytes.length > 16384))
        {
            writer.write(metafileBytes.length);
            // A compression byte of 254 marks raw data. readMetafileBytes accepts 254 or 0 and
            // throws on anything else.
            writer.writeByte((byte) 254);
            writer.writeByte((byte) 254);
            writer.write(metafileBytes);
        }
        else
        {
            byte[] compressedBytes;
            ByteBuffer2 input = new ByteBuffer2(metafileBytes);
            ByteBuffer2 output = new ByteBuffer2();
            CollectionUtil.compress(input, output, 1);
            compressedBytes = output.getBuffer();
            // Only the used length of the output buffer is written, since its backing array may be
            // larger.
            writer.write((int)output.getLength());
            writer.writeByte((byte)0);
            writer.writeByte((byte)254);
            writer.write(compressedBytes, 0, (int)output.getLength());
            output.close();
            input.close();
        }
    }
    
    /**
     * Gets the metafile in an uncompressed form.
     */
    @Override
    final byte[] getImageBytes() throws Exception
    {
        if (this.imageBytes == null && this.metafileSource != null)
        {
            this.imageBytes = this.metafileSource.readMetafileBytes();
        }
        return imageBytes;
    }
    
    @Override
    final int getBlipFlag()
    {
        // There is no flag byte in a metafile body, so a fixed 0xFF is reported.
        return 0xFF;
    }

    /**
     * Reads the metafile data from its stream on demand.
     */
    static final class MetafileSource
    {
        MetafileSource(StreamReader stream, int dataOffset)
        {
            this.stream = stream;
            this.dataOffset = dataOffset;
        }

        /**
         * The stream that is represented.
         */
        private StreamReader stream;

        /**
         * The zero based data offset of the metafile data into the stream.
         */
        private int dataOffset;

        /**
         * Reads the metafile bytes from the stream.
         * @return The uncompressed metafile bytes.
         */
        final byte[] readMetafileBytes() throws Exception
        {
            this.stream.getBaseStream().setPosition(this.dataOffset);

            // Fields are read in the order writeBody writes them: uncompressed length, six image
            // parameters, stored length, compression byte, then filter byte.
            int metafileDataLengthPreCompression = this.stream.readInt();
            ImageParams imageParams;
            imageParams = ImageParams.create(
                this.stream.readInt(),
                this.stream.readInt(),
                this.stream.readInt(),
                this.stream.readInt(),
                this.stream.readInt(),
                this.stream.readInt()
            );

            int metafileDataLengthPostCompression = this.stream.readInt();
            // A stored length of zero or less means there is no data. The null result is not
            // cached, so each later getImageBytes call reads the stream again.
            if (metafileDataLengthPostCompression <= 0)
            {
                return null;
            }

            int compression = this.stream.readByte() & 0xFF;
            this.stream.readByte(); // Skip the filter byte.

            byte[] metafileData = this.stream.readBytes(metafileDataLengthPostCompression);

            switch(compression)
            {
                case 0: // Compressed.
                    try
                    {
                        // The pre-compression length tells decompress how many bytes to expect.
                        metafileData = CollectionUtil.decompress(metafileData, metafileDataLengthPreCompression, 1);
                    }
                    catch (Exception exc)
                    {
                        // Fall back to a blank metafile when decompression fails.
                        metafileData = EndRecordLocator.createBlankMetafile();
                    }
                    break;
                case 254: // Not compressed.
                    // Nothing else to do here.
                    break;
                default:
                    throw new IllegalStateException("Invalid metafile compression method.");
            }

            // Data that lacks a header gets one built from the image parameters read above.
            if(EndRecordLocator.needsHeader(metafileData))
            {
                metafileData = EndRecordLocator.addHeader(metafileData, imageParams);
            }

            return metafileData;
        }
    }
}
