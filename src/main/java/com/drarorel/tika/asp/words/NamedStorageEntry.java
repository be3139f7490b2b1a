/*
 * Serializes a subclass's payload as little-endian data into an in-memory buffer. The buffer is
 * then added to a compound file as one stream, named by the subclass's getName.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import com.drarorel.tika.asp.words.internal.CompoundFile;
import com.drarorel.tika.asp.words.internal.LittleEndianWriter;

abstract class NamedStorageEntry
{
    NamedStorageEntry()
    {
    }

    final void writeToStorage(CompoundFile file) throws Exception
    {
        ByteBuffer2 buffer = new ByteBuffer2();
        writeData(new LittleEndianWriter(buffer));
        // The stream name and its content come from the same subclass, so getName must return the
        // name that matches what writeData writes.
        file.addStream(getName(), buffer);
    }

    protected abstract void writeData(LittleEndianWriter writer)
            throws Exception;

    protected abstract String getName();
}
