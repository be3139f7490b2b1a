package tika.words;

/** OCXNAME record (named OLE entry). */
final class OcxNameRecord extends NamedOleEntry
{
    static OcxNameRecord read(tika.words.internal.ContentSource hp) throws Exception
    {
        if (hp.hasEntry("\u0003OCXNAME"))
        {
            tika.words.internal.ByteBuffer2 b = hp.getEntry("\u0003OCXNAME");
            return new OcxNameRecord(b);
        }
        return null;
    }

    OcxNameRecord(String name)
    {
        this.name = name;
    }

    private OcxNameRecord(tika.words.internal.OutputSink b) throws Exception
    {
        tika.words.internal.StreamReader i = new tika.words.internal.StreamReader(b, tika.words.internal.TextEncoding.getUnicode());

        StringBuilder sb = new StringBuilder();
        char c;
        // NUL-terminated string of two-byte characters
        while (tika.words.internal.CollectionUtil.hasRemaining(i, 2) && (c = i.readChar()) != 0)
            sb.append(c);
        name = sb.toString();
    }

    @Override
    protected final void writeBody(tika.words.internal.StreamWriter h) throws Exception
    {
        if (tika.words.internal.StringUtil.isNotEmpty(name))
        {
            for (int i = 0; i < name.length(); i++)
            {
                // Low byte of each character, followed by a zero byte
                h.writeByte((byte)name.charAt(i));
                h.writeByte((byte)0);
            }
        }

        h.writeInt32(0);
    }

    @Override
    protected final String getName()
    {
        return "\u0003OCXNAME";
    }

    final String getValue()
    {
        return name;
    }

    private String name;
}
