/*
 * Bundles a little-endian writer with the save options, so record writers get both from one
 * object. Each write method passes straight through to the writer.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.InputSource;
import com.drarorel.tika.asp.words.internal.LittleEndianWriter;

final class OfficeArtOutput
{
    OfficeArtOutput(LittleEndianWriter stream, DocSaveOptions saveOptions)
    {
        mStream = stream;
        mSaveOptions = saveOptions;
    }

    final void write(byte[] buffer) throws Exception
    {
        mStream.writeBytes(buffer);
    }

    /**
     * Same as writeInt: the value goes out through writeInt on the writer.
     */
    final void write(int value) throws Exception
    {
        mStream.writeInt(value);
    }

    final void writeShort(short value) throws Exception
    {
        mStream.writeShort(value);
    }

    final void writeInt(int value) throws Exception
    {
        mStream.writeInt(value);
    }

    final void writeByte(byte value) throws Exception
    {
        mStream.writeByte(value);
    }

    final void write(byte[] buffer, int index, int count) throws Exception
    {
        mStream.write(buffer, index, count);
    }

    final LittleEndianWriter getStream()
    {
        return mStream;
    }

    /**
     * Returns the writer's underlying stream, not a numeric offset.
     */
    final InputSource getPosition() throws Exception
    {
        return mStream.getBaseStream();
    }

    final DocSaveOptions getSaveOptions()
    {
        return mSaveOptions;
    }

    private LittleEndianWriter mStream;
    private DocSaveOptions mSaveOptions;
}
