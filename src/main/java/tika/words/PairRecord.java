/*
 * Record whose body is two integers, read and written in the same order and kept exactly as
 * stored.
 */
package tika.words;

import tika.words.internal.StreamReader;

final class PairRecord extends OfficeArtRecord
{
    
    private int firstValue;
    private int secondValue;
    
    PairRecord()
    {
        super((int)61463, 0);
        return;
    }
    
    /**
     * Reads the specific record implementation data
     * from the escher record stream.
     */
    @Override
    protected final void readBody(StreamReader reader) throws Exception
    {
        // The first value is read before the second, matching the order writeBody uses.
        this.firstValue = reader.readInt();
        this.secondValue = reader.readInt();
        return;
    }
    
    /**
     * Writes the specific record data to the escher record stream.
     */
    @Override
    protected final void writeBody(RecordWriter2 writer) throws Exception
    {
        writer.write(this.firstValue);
        writer.write(this.secondValue);
    }
}
