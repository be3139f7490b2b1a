/*
 * One fixed 8-byte record of a name table: it is read from a BinaryReader with its name supplied
 * by the caller, and written back in the same field order without the name.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.LittleEndianWriter;

final class NameTableEntry
{
	NameTableEntry()
	{
	}

	/**
	 * Reads an 8-byte entry: a short, two unsigned bytes, then an int that is discarded.
	 */
	NameTableEntry(String name, BinaryReader reader) throws Exception
	{
		this.name = name;
		this.id = reader.readInt16();
		// Masking with 255 keeps both bytes in the range 0 to 255 instead of sign-extending them.
		this.lineSpacing = (reader.readByte() & 255);
		this.flags = (reader.readByte() & 255);
		reader.readInt32();
	}

	final void write(LittleEndianWriter writer) throws Exception
	{
		writer.writeShort((short)this.id);
		writer.writeByte((byte)this.lineSpacing);
		writer.writeByte((byte)this.flags);
		// Writes zero in place of the discarded int, so the entry keeps the same 8-byte layout the
		// constructor reads.
		writer.writeInt(0);
	}

	String name;

	int id;

	int lineSpacing;

	private int flags;
}
