package tika.words;

/**
 * Represents a section header in a CHM document.
 */
final class ChmSectionHeader
{
    private ChmSectionHeader(int version, int chunkSize, long dataOffset, long dataLength)
    {
        this.version = version;
        this.chunkSize = chunkSize;
        this.dataOffset = dataOffset;
        this.dataLength = dataLength;
    }

    /**
     * Reads the header from a given stream.
     */
    static ChmSectionHeader read(tika.words.internal.StreamReader reader) throws Exception
    {
        // Layout: 4 skipped bytes, version, 4 skipped bytes, chunk size, 8 skipped bytes, then a
        // 64-bit offset and a 64-bit length, 40 bytes in all.
        reader.getPosition().seek(reader.getPosition().tell() + 4);
        int version = reader.readInt32();
        reader.getPosition().seek(reader.getPosition().tell() + 4);
        int chunkSize = reader.readInt32();
        reader.getPosition().seek(reader.getPosition().tell() + 8);
        long dataOffset = reader.readInt64();
        long dataLength = reader.readInt64();

        return new ChmSectionHeader(version, chunkSize, dataOffset, dataLength);
    }

    /**
     * Returns the version for the data in this section.
     */
    final int getVersion()
    {
        return version;
    }

    /**
     * Returns the size of the chunks in this section.
     */
    final int getChunkSize()
    {
        return chunkSize;
    }

    /**
     * Returns the offset of the data in this section.
     */
    final long getDataOffset()
    {
        return dataOffset;
    }

    /**
     * Returns the length of the data in this section.
     */
    final long getDataLength()
    {
        return dataLength;
    }

    private int version;
    private int chunkSize;
    private long dataOffset;
    private long dataLength;
}
