/*
 * Holds one weight, start and end triple, read and written in that order as three big-endian
 * shorts. The weight is widened to its unsigned value before it is written.
 */
package com.drarorel.tika.asp.words.internal;

final class SegmentRecord {
	
    public short weight;
    public short start;
    public short end;
    
    public final void write(BigEndianWriter writer) throws Exception {
        writer.writeShort(this.weight & 0xFFFF);
        writer.writeShort(this.start);
        writer.writeShort(this.end);
    }
    
    public static SegmentRecord read(BigEndianReader reader) throws Exception {
        SegmentRecord result = new SegmentRecord();
        result.weight = reader.readShort();
        result.start = reader.readShort();
        result.end = reader.readShort();
        return result;
    }

}
