/*
 * Office Art record whose body is read as exactly the header length in bytes and written back
 * unchanged.
 */
package tika.words;

final class RawDataRecord extends OfficeArtRecord
{
    @Override
    protected final void readBody(tika.words.internal.StreamReader reader) throws Exception
    {
        data3 = reader.readBytes(getHeader().getLength());
    }

    @Override
    protected final void writeBody(RecordWriter2 writer) throws Exception
    {
        writer.write(data3);
    }

    private byte[] data3;
}
