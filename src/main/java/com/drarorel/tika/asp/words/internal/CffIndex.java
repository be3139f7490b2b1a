package com.drarorel.tika.asp.words.internal;

final class CffIndex
{
    private CffIndex()
        {
        }

    public static CffIndex parse(CffInput input) throws Exception
        {
        CffIndex index = new CffIndex();

        input.readShort();
        input.readShort();
        short count = input.readShort();
        input.readByte();
        // Rewinds four bytes, so the copied block starts inside the header just read and not after
        // it.
        input.stream().seek(input.stream().position() - 4);
        index.data = input.readBytes(count);

        return index;
        }

    public final void writeTo(CffOutput output) throws Exception
        {
        output.write(data);
        }

    public final int getSize()
        {
        return data.length;
        }

    private byte[] data;
    }
