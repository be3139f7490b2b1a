package tika.words;

/** ObjectInfo record (named OLE entry). */
final class ObjectInfoRecord extends NamedOleEntry
{
    static ObjectInfoRecord read(tika.words.internal.ContentSource hp) throws Exception
    {
        if (!hp.hasEntry("\u0003ObjInfo"))
            return null;

        tika.words.internal.ByteBuffer2 b;
        if ((b = hp.getEntry("\u0003ObjInfo")).getLength() == 0)
            return null;

        tika.words.internal.StreamReader i = new tika.words.internal.StreamReader(b);
        return new ObjectInfoRecord(i);
    }

    private ObjectInfoRecord()
    {
    }

    static ObjectInfoRecord createDefault()
    {
        ObjectInfoRecord u = new ObjectInfoRecord();
        u.flags = 4608;
        u.mode = 4;
        u.format = 3;
        return u;
    }

    static ObjectInfoRecord create(boolean linked, boolean autoUpdate)
    {
        ObjectInfoRecord u = new ObjectInfoRecord();
        u.flags = (linked ? 64 : 0) | (autoUpdate ? 16 : 0);
        u.mode = 1;
        u.format = 3;
        return u;
    }

    private ObjectInfoRecord(tika.words.internal.StreamReader i) throws Exception
    {
        flags = i.readInt16() & 0xFFFF;
        format = i.readInt16() & 0xFFFF;
        // The mode field is optional; only its low four bits are kept.
        if (tika.words.internal.CollectionUtil.hasRemaining(i, 2))
        {
            mode = i.readInt16() & 0xFFFF;
            mode &= 0xF;
        }
    }

    @Override
    protected final void writeBody(tika.words.internal.StreamWriter h) throws Exception
    {
        h.writeInt16((short)flags);
        h.writeInt16((short)format);
        h.writeInt16((short)mode);
    }

    @Override
    protected final String getName()
    {
        return "\u0003ObjInfo";
    }

    final int getFlags()
    {
        return flags;
    }
    final void setFlags(int value)
    {
        flags = value;
    }

    final boolean isLinked()
    {
        return (flags & 0x40) != 0;
    }

    private int flags;
    private int format;
    private int mode;
}
