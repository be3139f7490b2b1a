/*
 * Serves as the base for records that write themselves as little-endian data, and its static
 * reader parses a size-prefixed image header into a FileRecord.
 */
package com.drarorel.tika.asp.words.internal;

abstract class RecordBase
{
	public abstract void write(LittleEndianWriter littleEndianWriter) throws Exception;
	
	public static FileRecord read(BinaryReader binaryReader) throws Exception
	{
		// The start is kept so the final seek lands at start plus size, whatever was read; a size
		// above 40 leaves its tail unread.
		long position = binaryReader.getBaseStream().position();
		int headerSize = binaryReader.readInt32();
		FileRecord fileRecord2 = new FileRecord();
		// Size 16 stops after planes and bit count. Other sizes besides 12 also read six 32-bit
		// fields (24 bytes), which with the 16 bytes before them fill a 40-byte header exactly.
		switch (headerSize)
		{
			// 12-byte header with 16-bit dimensions
			case 12:
			{
				fileRecord2.setWidth(binaryReader.readInt16() & 0xFFFF);
				fileRecord2.setHeight(binaryReader.readInt16() & 0xFFFF);
				fileRecord2.setPlanes(binaryReader.readInt16());
				fileRecord2.setBitCount(binaryReader.readInt16());
				break;
			}
			default:
			{
				fileRecord2.setWidth(binaryReader.readInt32());
				fileRecord2.setHeight(binaryReader.readInt32());
				fileRecord2.setPlanes(binaryReader.readInt16());
				fileRecord2.setBitCount(binaryReader.readInt16());
				if (headerSize != 16)
				{
					fileRecord2.setCompression(binaryReader.readInt32());
					fileRecord2.setImageSize(binaryReader.readInt32());
					fileRecord2.setXPelsPerMeter(binaryReader.readInt32());
					fileRecord2.setYPelsPerMeter(binaryReader.readInt32());
					fileRecord2.setColorsUsed(binaryReader.readInt32());
					fileRecord2.setColorsImportant(binaryReader.readInt32());
				}
				break;
			}
		}
		// skip any remaining header bytes
		binaryReader.getBaseStream().setPosition(position + (long)headerSize);
		return fileRecord2;
	}
}
