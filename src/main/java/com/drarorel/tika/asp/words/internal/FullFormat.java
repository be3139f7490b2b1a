/*
 * Collects named binary tables and serializes them as a container: a 44-byte header, one directory
 * record per table, then each table's bytes padded to a multiple of four. Tables are added with
 * add; toBytes writes into a memory buffer through writeTo. writeTo reserves header and directory
 * space, writes each table and its record, and seeks back to write the header last, because the
 * header holds the final stream length. A table tagged head also gets a checksum adjustment,
 * computed by rebuilding the whole uncompressed font through FontBuilder.
 */
package com.drarorel.tika.asp.words.internal;

import java.util.Map;

final class FullFormat implements Storage
{
	public FullFormat(int version)
	{
		this();
		this.version = version;
	}

	public FullFormat()
	{
		tables = new OrderedMap<byte[]>(true);
	}
	
	@Override
	public final void setVersion(int value)
	{
		version = value;
	}	
 
	@Override
	public final void add(String tag, byte[] data)
	{
		tables.put(tag, data);
	}

	@Override
	public final byte[] toBytes() throws Exception
	{
		ByteBuffer2 stream = new ByteBuffer2();
        try {
        	
            writeTo(stream);
            return stream.toByteArray();
            
        } finally {
            stream.close();
        }
	}

	@Override
	public final void writeTo(InputSource destinationStream) throws Exception
	{
		BigEndianWriter writer = new BigEndianWriter(destinationStream);
		long start = destinationStream.position();
		// 44-byte header, then one 20-byte directory entry per table.
		destinationStream.setPosition(start + 44);
        long dirPos = destinationStream.position();
        // The directory takes 20 bytes per table, so with 3 tables the table data starts 44 + 60 =
        // 104 bytes after start.
        destinationStream.setPosition(dirPos + 20 * tables.getCount());
        long offset = destinationStream.position();
        
        for(Map.Entry<String, byte[]> entry: tables) {
        	
        	byte[] data = entry.getValue();
            // The head table's bytes 8 to 11 are zeroed before its checksum, so checksum and
            // adjustment are both computed with that field at 0; the array stored in tables is
            // changed in place.
            if("head".equals(entry.getKey()))
                data[8] = data[9] = data[10] = data[11] = 0;
            
            int checksum = checksumPadded(data);
            if("head".equals(entry.getKey())) {
            	
                // The adjustment is stored after the checksum, with the four bytes from intToBytes
                // written in reverse order.
                byte[] bytes = NodeUtils.intToBytes(computeAdjustment(data));
                data[8] = bytes[3];
                data[9] = bytes[2];
                data[10] = bytes[1];
                data[11] = bytes[0];
            }
            
            // Keep the table uncompressed when compression does not help.
            byte[] bytes;
            if((bytes = NodeUtils.encode(data, 1)).length >= data.length)
                bytes = data;
            
            destinationStream.setPosition(dirPos);
            // Each record holds the offset, the stored length, the original length and the
            // checksum; equal lengths mean the table is stored raw.
            writeRecord(writer, entry.getKey(), (int)offset, bytes.length, data.length, checksum);
            dirPos += 20;
            destinationStream.setPosition(offset);
            writer.write(bytes, 0, bytes.length);
            padTo4(writer);
            // The next table starts after this one's padding: a 53-byte table at offset 104 pads
            // to 56, so the next starts at 160.
            offset = destinationStream.position();
        }
        
        // The header is written last because it needs the stream's final length and table count.
        destinationStream.setPosition(start);
        writeHeader(writer);
	}

	private static void padTo4(BigEndianWriter writer) throws Exception
	{
		NodeUtils.padTo(writer.getBaseStream(), 4);
	}

	private static int checksumPadded(byte[] data)
    {
        // Rounds the length up to a multiple of four with zero fill, e.g. 53 bytes becomes 56, so
        // the checksum covers the padded table.
        byte[] padded = new byte[((data.length + 3) & 0xfffffffc)];
        System.arraycopy(data, 0, padded, 0, data.length);       
        return TableRecord.calcChecksum(padded, 0, padded.length);
    }

    // Checksum adjustment for the head table, computed over the uncompressed font.
    private int computeAdjustment(byte[] headBytes) throws Exception
    {
        FontBuilder fontBuilder = new FontBuilder(version);
        for(Map.Entry<String, byte[]> entry: tables) {
        	
            byte[] bytes = entry.getValue();
            if("head".equals(entry.getKey()))
                bytes = headBytes;
            
            fontBuilder.add(entry.getKey(), bytes);
        }
        
        byte[] fontData = fontBuilder.toBytes();
        // The adjustment is the fixed constant minus the checksum of the rebuilt font; the
        // subtraction is done in long and truncated to int.
        return (int) (2981146554L - TableRecord.calcChecksum(fontData, 0, fontData.length));
    }

    /**
     * Fields are 4+4+4+2+2+4+2+2 bytes plus five 4-byte zeros, 44 in all, matching the space
     * writeTo reserves.
     */
    private void writeHeader(BigEndianWriter writer) throws Exception {
    	
        writer.writeInt(2001684038);
        writer.writeInt(version);
        // The length comes from the whole base stream, including any bytes before start.
        writer.writeInt((int) writer.getBaseStream().length());
        writer.writeShort(tables.getCount());
        writer.writeShort(0);
        writer.writeInt(this.totalSize());
        writer.writeShort(1);
        writer.writeShort(0);
        writer.writeInt(0); 
        writer.writeInt(0);
        writer.writeInt(0);
        writer.writeInt(0); 
        writer.writeInt(0);
    }
    
    /**
     * Writes one byte per tag character, taking the low byte of each char, then four ints; a
     * four-character tag gives the 20 bytes writeTo reserves per record.
     */
    private static void writeRecord(BigEndianWriter writer, String tag, int offset, int compressedLength, int originalLength, int checksum) throws Exception
    {
        int i = 0;
        for(int length = tag.length(); i < length; i++)
            writer.writeByte((byte)tag.charAt(i));
        
        writer.writeInt(offset);
        writer.writeInt(compressedLength);
        writer.writeInt(originalLength);
        writer.writeInt(checksum);
    }

    // Size of the uncompressed font: header, table records and padded tables.
    private int totalSize() {
    	
    	// For tables of 53 and 100 bytes: 12 + 2 × 16 + 56 + 100 = 200.
    	int total = 12 + (16 * tables.getCount());
        for(Map.Entry<String, byte[]> entry: tables)
            total += (entry.getValue().length + 3) & 0xfffffffc;
        
        return total;
    }
    
    /**
     * Used by the no-argument constructor and passed to FontBuilder when the head adjustment is
     * computed.
     */
    private int version = 65536;
	private OrderedMap<byte[]> tables;
}
