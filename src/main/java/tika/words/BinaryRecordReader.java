package tika.words;

import tika.words.internal.StreamReader;

/** Base class for readers that remember the start position of a stream and one byte read
    at offset 511 from it. */
abstract class BinaryRecordReader
{
    protected BinaryRecordReader(StreamReader reader) throws Exception
    {
        this.reader = reader;
        startPosition = reader.getBaseStream().getPosition();

        // Read one byte at offset 511 and go back to the start position.
        reader.getBaseStream().seek(0x1ff, 1);
        // The mask keeps the byte within 0 to 255. The stream must be seekable and reach at least
        // 512 bytes past the start.
        recordType = reader.readByte() & 0xff;
        // Returning to the start lets subclasses read the record from its beginning.
        reader.getBaseStream().seek(startPosition, 0);
    }

    protected final long getStartPosition()
    {
        return startPosition;
    }

    protected final int getRecordType()
    {
        return recordType;
    }

    protected final StreamReader getStream()
    {
        return reader;
    }

    private long startPosition;
    private int recordType;
    private StreamReader reader;
}
