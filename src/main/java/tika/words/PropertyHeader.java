/*
 * Reads a property header from a stream, keeping the unsigned flags, kind and count and skipping
 * the other fields, plus two extra shorts when flag bit 0x10 is set.
 */
package tika.words;

import tika.words.internal.StreamReader;

final class PropertyHeader
{
	
    PropertyHeader(StreamReader reader) throws Exception
    {
	reader.readByte();
	reader.readByte();
		
	this.flags = reader.readByte() & 0xFF;
	this.kind = reader.readByte() & 0xFF;
	this.count = reader.readShort() & 0xFFFF;
	reader.readInt();
	reader.readByte();
		
	if ((flags & 0x10) != 0)
	{
	    reader.readShort();
	    reader.readShort();
	}
    }
	
    //data members  
    private int flags;
    int kind, count;

}
