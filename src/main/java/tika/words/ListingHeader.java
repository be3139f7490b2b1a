package tika.words;

/**
 * Represents a listing header of a directory node.
 */
final class ListingHeader
{
    private ListingHeader(int freeSpace, int nextChunk)
    {
        this.freeSpace = freeSpace;
        this.nextChunk = nextChunk;
    }

    /**
     * Reads the listing header from the stream.
     */
    static ListingHeader read(tika.words.internal.StreamReader reader) throws Exception
    {
        // Reads 16 bytes after the chunk tag: free space, 8 skipped bytes, then the next chunk
        // number.
        int freeSpace = reader.readInt32();
        // Skip unused fields.
        reader.getPosition().seek(reader.getPosition().tell() + 8L);
        int nextChunk = reader.readInt32();

        return new ListingHeader(freeSpace, nextChunk);
    }

    /**
     * Returns the free bytes at the end of the directory chunk.
     */
    final int getFreeSpace()
    {
        return freeSpace;
    }

    /**
     * Returns the number of the next directory chunk.
     */
    final int getNextChunk()
    {
        return nextChunk;
    }

    private int freeSpace;
    private int nextChunk;
}
