package com.drarorel.tika.asp.words.internal;

final class CffIndex
{
    private CffIndex()
        {
        }

    public static CffIndex parse(CffInput input) throws Exception
        {
        CffIndex index = new CffIndex();

        input.readUInt8();
        input.readUInt8();
        short count = input.readUInt8();
        input.readUInt8Alt();
        // Rewinds four bytes, so the copied block starts inside the header just read and not after
        // it.
        input.getStream().seek(input.getStream().position() - 4);
        index.data = input.readBytes(count);

        return index;
        }

    public final void writeTo(CffOutput output) throws Exception
        {
        output.writeBytes(data);
        }

    public final int getSize()
        {
        return data.length;
        }

    private byte[] data;
    }
