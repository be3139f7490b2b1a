package tika.words;

/** OCXDATA record (named OLE entry). */
final class OcxDataRecord extends NamedOleEntry
{
    @Override
    protected final void writeBody(tika.words.internal.StreamWriter h) throws Exception
    {
        h.writeBytes(data);
    }

    @Override
    protected final String getName()
    {
        return "\u0003OCXDATA";
    }

    final void setData(byte[] value)
    {
        data = value;
    }

    private byte[] data;
}
