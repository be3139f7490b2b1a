package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.CompoundFile;
import com.drarorel.tika.asp.words.internal.LittleEndianWriter;

final class Ole10NativeEntry extends NamedStorageEntry
{
    static Ole10NativeEntry read(CompoundFile file) throws Exception
    {
        if (file.hasStream("\u0001Ole10Native"))
            return new Ole10NativeEntry(new BinaryReader(file.getStream("\u0001Ole10Native")));

        return null;
    }

    Ole10NativeEntry()
    {
    }

    private Ole10NativeEntry(BinaryReader reader) throws Exception
    {
        int length = reader.readInt32();
        long available = reader.getBaseStream().length() - reader.getBaseStream().position();
        if (length < 0 || length > available)
            throw new IllegalStateException("Invalid Ole10Native data length.");

        nativeData = reader.readBytes(length);
    }

    @Override
    protected final void writeData(LittleEndianWriter writer) throws Exception
    {
        writer.writeInt(nativeData.length);
        writer.writeBytes(nativeData);
    }

    @Override
    protected final String getName() {return "\u0001Ole10Native";}

    final byte[] getNativeData() {return nativeData;}

    final void setNativeData(byte[] value) {nativeData = value;}

    private byte[] nativeData;
}
