/*
 * Models one entry of a blip store: a header with type, UID, size, reference count and stream
 * offset, optionally followed by the blip record itself. When the blip is embedded, readBody
 * parses it and hasData becomes true. Otherwise the container later calls readBlipReference, which
 * seeks to the stored offset. When writing, it calls writeBlipReference, which records where the
 * blip lands. size is kept equal to the byte count reported for the written blip.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.StreamReader;

/**
 * Represents the atom of the BLIP store.
 */
final class BlipRecord extends OfficeArtRecord
{
    final void readBlipReference(StreamReader reader) throws Exception
    {
        // Entries with an offset of -1, no references or a zero instance point at nothing, so no
        // blip is loaded and imageData keeps its current value.
        if (this.offset == -1 || this.refCount == 0 || this.blipInstance == 0) { return; }
        
        // Masking widens the offset to an unsigned long, so values above 0x7FFFFFFF do not become
        // negative positions.
        reader.getBaseStream().setPosition(this.offset & 0xFFFFFFFFL);
        this.imageData = CollectionUtil.safeCast(EscherRecordFactory.read(reader, this.getWarningCallback()), Blip.class);
    }
    
    final void writeBlipReference(MessageFormatter writer) throws Exception
    {
        // The current output position becomes the stored offset, so the writer must already sit
        // where the blip is to go.
        this.offset = (int)writer.getOutput().getPosition();
        this.size = this.imageData.writeRecord(writer);
    }
    
    final boolean isHasData()
    {
        return hasData;
    }

    final void setHasData(boolean hasData)
    {
        this.hasData = hasData;
    }

    private boolean hasData;

    /**
     * Gets the BLIP instance of this object.
     */
    int blipInstance;
    /**
     * Gets the BLIP type of this object.
     */
    int blipType;

    /**
     * Gets or sets the unique identifier of the blip.
     */
    byte[] uid;

    final Blip getImageData()
    {
        return imageData;
    }

    final void setImageData(Blip imageData)
    {
        this.imageData = imageData;
    }

    /**
     * Gets or sets the image stored in this BLIP.
     */
    private Blip imageData;

    /**
     * Gets the tag of this object.
     */
    int tag;

    /**
     * Gets or sets the size of the buffer this object starts at (compressed size).
     */
    private int size;

    /**
     * Gets or sets the reference count of the BLIP.
     */
    int refCount;

    /**
     * Gets the zero based offset of the associated object from the start of the delay stream.
     * <p/>
     * In some cases the BLIP may not refer to anything, and hence may have
     * no data. In this case the offset property is 0xFFFFFFFF.
     */
    int offset;

    private int usage;

    /**
     * Gets or sets the length of the name of this BLIP.
     */
    private int nameLength;

    private int flags;

    private int padding;

    /**
     * Initializes a new instance of this class.
     */
    BlipRecord()
    {
        super((int)61447,(int)0x002);
    }

    /**
     * Reads the specific record implementation data
     * from the escher record stream.
     */
    @Override
    protected final void readBody(StreamReader reader) throws Exception
    {
        int blipType = this.getHeader().getType();

        // endPos marks where this record's body ends, so the loop reads embedded records only
        // within it.
        int endPos = (int)(reader.getBaseStream().getPosition() + this.getHeader().getLength());

        readHeader(reader);

        // Any bytes left after the header mean the blip is embedded. When several records fit, the
        // last one that is a Blip is kept.
        while(reader.getBaseStream().getPosition() < endPos)
        {
            this.hasData = true;
            // Read the blip itself

            Blip blip;
            if((blip = CollectionUtil.safeCast(EscherRecordFactory.read(reader, this.getWarningCallback()), Blip.class)) != null)
            {
                this.imageData = blip;
            }
        }
    }

    /**
     * Writes the specific record data to the escher record stream.
     */
    @Override
    protected final void writeBody(MessageFormatter writer) throws Exception
    {
        // startPos is saved so the header can be written again once the blip's size is known.
        int startPos = (int)writer.getOutput().getPosition();

        writeHeader(writer);

        if(this.hasData)
        {
            // size becomes the byte count that writeRecord returns for the blip.
            this.size = this.imageData.writeRecord(writer);

            int endPos = (int)writer.getOutput().getPosition();

            // Rewrite the header now that the size is known.
            writer.getOutput().setPosition(startPos);

            // The second write overwrites the first in place, and the position is then restored to
            // just after the blip. Without embedded data, the header keeps the size read earlier.
            writeHeader(writer);

            writer.getOutput().setPosition(endPos);
        }
    }

    private void readHeader(StreamReader reader) throws Exception
    {
        // Fields are read in a fixed order that writeHeader repeats exactly, which lets the header
        // be rewritten in place.
        this.blipInstance = reader.readByte() & 0xFF;
        this.blipType = reader.readByte() & 0xFF;
        this.uid = reader.readBytes(16);
        this.tag = reader.readShort();
        this.size = reader.readInt();
        this.refCount = reader.readInt();
        this.offset = reader.readUInt32();
        this.usage = reader.readByte() & 0xFF;
        this.nameLength = reader.readByte() & 0xFF;
        this.flags = reader.readByte() & 0xFF;
        this.padding = reader.readByte() & 0xFF;

        // Names are not handled, so any entry with a name stops reading with an exception rather
        // than misreading the bytes that follow.
        if (this.nameLength > 0)
        {
            throw new IllegalStateException("Found a BLIP with a name and this is not yet supported.");
        }
    }

    private void writeHeader(MessageFormatter writer) throws Exception
    {
        writer.writeByte((byte) this.blipInstance);
        writer.writeByte((byte) this.blipType);
        writer.write(this.uid);
        writer.writeShort((short) this.tag);
        writer.write(this.size);
        writer.write(this.refCount);
        writer.writeInt((int)this.offset);
        writer.writeByte((byte) this.usage);
        writer.writeByte((byte) this.nameLength);
        writer.writeByte((byte) this.flags);
        writer.writeByte((byte) this.padding);
    }

}
