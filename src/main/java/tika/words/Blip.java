/*
 * Base for image records, keeping a primary UID and an optional secondary UID, each read as 16
 * bytes. It maps image type codes to and from the header type and instance. The header type is
 * 0xF018 plus the image type. The instance comes from a fixed table, and its low bit decides
 * whether a secondary UID is read and written. Subclasses call readUids and writeUids at the start
 * of their bodies.
 */
package tika.words;

import tika.words.internal.BlipUid;
import tika.words.internal.StreamReader;

/**
 * Represents the abstract base class for all binary images.
 */
abstract class Blip extends OfficeArtRecord
{
    /**
     * Initializes a new instance of this class.
     */
    protected Blip()
    { }

    /**
     * Initializes a new instance of this class with a primary UID.
     */
    protected Blip(BlipUid primaryUid)
    {
        this.primaryUid = primaryUid;
    }

    /**
     * The primary UID of the blip.
     */
    private BlipUid primaryUid = BlipUid.EMPTY;

    final BlipUid getPrimaryUid()
    {
        return primaryUid;
    }

    /**
     * The secondary UID of the blip. This uid is only
     * present when the low bit of the header instance is set.
     */
    private BlipUid secondaryUid = BlipUid.EMPTY;

    /**
     * Gets the type of image contained in this blip.
     */
    final int getImageType()
    {
        // Example: a header type of 0xF01D gives image type 5.
        return this.getHeader().getType() - 0xF018;
    }

    final void setImageType(int value)
    {
        this.getHeader().setType(0xF018 + (int)value);
        // Every value in the table is even, so setting the image type always clears the low bit,
        // and only the primary UID is written afterwards.
        this.getHeader().setInstance(getSizeForImageType((int)value));
    }

    /**
     * Gets the header instance value of the corresponding image type.
     */
    private static int getSizeForImageType(int imageType) {
        switch (imageType) {
            case 2:
                return 0x3d4;
            case 3:
                return 0x216;
            case 4:
                return 0x542;
            case 5:
                return 0x46a;
            case 6:
                return 0x6e0;
            case 7:
                return 0x7A8;
            default:
                throw new IllegalStateException("Unknown image format.");
        }
    }

    /**
     * Gets a byte[] array of the image that is contained in this Blip.
     */
    abstract byte[] getImageBytes() throws Exception;

    /**
     * Gets the byte associated with this blip or 0xFF.
     */
    abstract int getBlipFlag();

    /**
     * Reads the uid's
     */
    protected final void readUids(StreamReader reader) throws Exception
    {
        this.primaryUid = readUid(reader);
        // The header instance must be in place before this call, because its low bit alone decides
        // whether 16 more bytes are consumed.
        if ((this.getHeader().getInstance() & 0x0001) != 0)
        {
            this.secondaryUid = readUid(reader);
        }
    }

    /**
     * Writes the uid's
     */
    protected final void writeUids(MessageFormatter writer) throws Exception
    {
        writer.write(this.primaryUid.toByteArray());
        // Mirrors readUids, so a record that is read and then written keeps the same UID layout.
        if ((this.getHeader().getInstance() & 0x0001) != 0)
        {
            writer.write(this.secondaryUid.toByteArray());
        }
    }

    private static BlipUid readUid(StreamReader reader) throws Exception
    {
        return new BlipUid(reader.readBytes(16));
    }
}
