/*
 * Base for records read from a binary stream that notes where the record starts and reads its type
 * byte up front. The constructor leaves the stream back at the start, so subclasses can parse from
 * the beginning with getStream.
 */
package com.drarorel.tika.asp.words;

abstract class TypedRecord
{
    protected TypedRecord(com.drarorel.tika.asp.words.internal.BinaryReader stream) throws Exception
    {
        this.stream = stream;
        // Saved so that the seek below can be undone.
        this.startPosition = stream.getBaseStream().position();
        // The record type is stored in the byte at offset 511.
        stream.getBaseStream().seek(511L, 1);
        this.recordType = (stream.readByte() & 0xFF);
        // Restores the position, so creating a record leaves the stream where it was.
        stream.getBaseStream().seek(this.startPosition, 0);
    }
    
    protected final long getStartPosition()
    {
        return this.startPosition;
    }
    
    protected final int getRecordType()
    {
        return this.recordType;
    }
    
    protected final com.drarorel.tika.asp.words.internal.BinaryReader getStream()
    {
        return this.stream;
    }
    
    private com.drarorel.tika.asp.words.internal.BinaryReader stream;
    private long startPosition;
    private int recordType;
}
