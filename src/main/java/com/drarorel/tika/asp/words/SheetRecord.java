/*
 * Fixed-layout binary record. The constructor and writeContent handle a name in a fixed field of
 * length 20, a kind, two unused 16-bit fields and a 32-bit value. readTail and writeTail handle a
 * separate tail: a packed date, an unused 16-bit field, two 32-bit values and an unused 32-bit
 * field.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.DateValue;
import com.drarorel.tika.asp.words.internal.LittleEndianWriter;

final class SheetRecord implements ListEntry
{
	SheetRecord()
	{
	}

	SheetRecord(BinaryReader reader) throws Exception
	{
		this.name = NodeUtils.readFixedString(reader, 20);
		this.kind = reader.readInt16();
		reader.readInt16();
		reader.readInt16();
		this.value = reader.readInt32();
	}

	@Override
	public final void writeContent(LittleEndianWriter writer) throws Exception
	{
		NodeUtils.writeFixedString(this.name, writer, 20);
		// The cast keeps only the low 16 bits, so a kind of 70000 is written as 4464. Values read
		// from the unused fields are discarded, and those fields are written back as zero.
		writer.writeShort((short) this.kind);
		writer.writeShort((short) 0);
		writer.writeShort((short) 0);
		writer.writeInt(this.value);
	}

	final void readTail(BinaryReader reader) throws Exception
	{
		this.date = RtfUtils.unpackDate(reader.readInt32());
		reader.readInt16();
		this.firstValue = reader.readInt32();
		this.secondValue = reader.readInt32();
		reader.readInt32();
	}

	public final void writeTail(LittleEndianWriter writer) throws Exception
	{
		writer.writeInt(RtfUtils.packDate(this.date));
		writer.writeShort((short) 0);
		writer.writeInt(this.firstValue);
		writer.writeInt(this.secondValue);
		writer.writeInt(0);
	}

	String name;
	int kind;
	int value;
	DateValue date = DateValue.MIN_VALUE;
	int firstValue;
	int secondValue;
}
