/*
 * Reads the 84-byte directory header that starts with "ITSP" and keeps only the chunk size and
 * index root. It skips every other field by moving the base stream's position. The reader must
 * start at the signature and is left just past the header.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;

/**
 * Represents a ChmDirectoryHeader.
 */
final class ChmDirectoryHeader
{
    private int chunkSize;
    private int indexRoot;

    private ChmDirectoryHeader(int chunkSize, int indexRoot)
    {
        this.chunkSize = chunkSize;
        this.indexRoot = indexRoot;
    }

    static ChmDirectoryHeader parse(BinaryReader reader) throws Exception
    {
        // A signature mismatch throws rather than returning null, so a caller gets no partially
        // built header.
        String s = new String(reader.readChars(4));

        if (!"ITSP".equals(s))
        {
            throw new IllegalStateException("Expected directory header start"
                                            + " signature 'ITSP' here but got"
                                            + " something else.");
        }

        // Skip 12 header bytes
        reader.getBaseStream().setPosition(reader.getBaseStream().position() + 12);

        int chunkSize = reader.readUInt32();

        // Skip 12 header bytes
        reader.getBaseStream().setPosition(reader.getBaseStream().position() + 12);

        // Read index root
        int indexRoot = reader.readInt32();

        // Skip unknown values
        reader.getBaseStream().setPosition(reader.getBaseStream().position() + 48);

        return new ChmDirectoryHeader(chunkSize, indexRoot);
    }

    final int getChunkSize()
    {
        return chunkSize;
    }

    final int getIndexRoot()
    {
        return indexRoot;
    }
}
