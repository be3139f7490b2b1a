/*
 * Holds one 128-byte directory record of a structured storage file, read field by field from a
 * BinaryReader and written back in the same order through a LittleEndianWriter. Entries refer to
 * one another by index through leftSibling, rightSibling and child.
 */
package com.drarorel.tika.asp.words.internal;

final class DirectoryEntry
{
	String name;
	int type;
	private int color;
	int leftSibling;
	int rightSibling;
	int child;
	ClassId clsid;
	private int stateBits;
	private long creationTime;
	private long modifiedTime;
	int startSector;
	long size;
	boolean dirty;
	/**
	 * The creating constructors start from here, with links at -1 and ClassId.EMPTY; the reading
	 * constructor skips this, so its fields begin at Java defaults.
	 */
	DirectoryEntry()
	{
		type = 0;
		color = 1;
		leftSibling = -1;
		rightSibling = -1;
		child = -1;
		clsid = ClassId.EMPTY;
	}
	DirectoryEntry(String name, boolean stream, ClassId clsid)
	{
		this();
		this.name = name;
		this.type = stream?5:1;
		this.clsid = clsid;
		this.startSector = stream?-1:0;
	}
	DirectoryEntry(String name, int type, long size)
	{
		this();
		this.name = name;
		this.type = 2;
		this.size = size;
		this.startSector = -1;
	}
	DirectoryEntry(BinaryReader binaryReader) throws Exception
	{
		// Kept so an unused entry can jump to the end of its record; a short name block or a
		// stored name length above 64 returns at once, with every field still at its default.
		int offset = (int)binaryReader.getBaseStream().position();
		byte[] nameBytes;
		if ((nameBytes = binaryReader.readBytes(64)).length < 64)
		{
			return;
		}
		// stored name length in bytes, including the terminating character
		int nameLength;
		if ((nameLength = (binaryReader.readInt16() & 0xFFFF)) > 64)
		{
			return;
		}
		if (nameLength > 0)
		{
			if (nameLength > nameBytes.length)
			{
				throw new IllegalStateException("The structured storage seems to be corrupt.");
			}
			// The stored length counts a two-byte terminator, so nameLength - 2 bytes are decoded:
			// a length of 10 yields the first 8 name bytes.
			this.name = Encodings.getUnicode().getString(nameBytes, 0, nameLength - 2);
		}
		else
		{
			this.name = null;
		}
		this.type = binaryReader.readByte() & 0xFF;
		if (this.type == 0)
		{
			// unused entry: skip the rest of the 128-byte record
			binaryReader.getBaseStream().setPosition(offset + 128);
			return;
		}
		this.color = binaryReader.readByte() & 0xFF;
		this.leftSibling = binaryReader.readInt32();
		this.rightSibling = binaryReader.readInt32();
		this.child = binaryReader.readInt32();
		this.clsid = new ClassId(binaryReader.readBytes(16));
		this.stateBits = binaryReader.readInt32();
		this.creationTime = binaryReader.readInt64();
		if (CommonUtil.hasRemaining(binaryReader, 20))
		{
			this.modifiedTime = binaryReader.readInt64();
			this.startSector = binaryReader.readInt32();
			// Read unsigned, so 0xFFFFFFFF becomes 4294967295 rather than -1; with fewer than 20
			// bytes left, modifiedTime, startSector and size are not read and stay zero.
			this.size = (long)binaryReader.readInt32() & 0xffffffffL;
			binaryReader.readInt32();
		}
	}
	final void write(LittleEndianWriter littleEndianWriter) throws Exception
	{
		byte[] array = new byte[64];
		int nameLength;
		if (StringUtil2.isNotEmpty(this.name))
		{
			byte[] nameBytes;
			// At most 62 bytes fit, which leaves two bytes of the 64-byte block for the terminator
			// counted in nameLength; an 8-byte name is stored with length 10.
			if ((nameBytes = Encodings.getUnicode().getBytes(this.name)).length > 62)
			{
				throw new IllegalStateException(MessageFormatter.format("The name '{0}' is too long for writing to structured storage.", this.name));
			}
			ArrayUtil.copy(nameBytes, 0, array, 0, nameBytes.length);
			nameLength = nameBytes.length + 2;
		}
		else
		{
			nameLength = 0;
		}
		littleEndianWriter.writeBytes(array);
		littleEndianWriter.writeShort((short)nameLength);
		littleEndianWriter.writeByte((byte)this.type);
		littleEndianWriter.writeByte((byte)this.color);
		littleEndianWriter.writeInt(this.leftSibling);
		littleEndianWriter.writeInt(this.rightSibling);
		littleEndianWriter.writeInt(this.child);
		littleEndianWriter.writeBytes(this.clsid.toByteArray());
		littleEndianWriter.writeInt(this.stateBits);
		littleEndianWriter.writeInt64(this.creationTime);
		littleEndianWriter.writeInt64(this.modifiedTime);
		littleEndianWriter.writeInt(this.startSector);
		// The (int) cast keeps only the low 32 bits, which matches the unsigned read.
		littleEndianWriter.writeInt((int)this.size);
		littleEndianWriter.writeInt(0);
	}
}
