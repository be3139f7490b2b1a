/*
 * Builds a form control's property table from the "contents" stream of a compound file: it reads a
 * short header and a 32-bit presence mask, then reads property fields from the same stream into
 * the inherited data store.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.CompoundFile;

final class ControlPropertyTable extends Forms2OleControl
{
	ControlPropertyTable(CompoundFile compound) throws Exception
	{
		// Delegates to the reader constructor, which reads from the compound file's stream named
		// "contents".
		this(new BinaryReader(compound.getStream("contents")));
	}

	ControlPropertyTable(BinaryReader reader) throws Exception
	{
		// These two header values are read only to move past them; their values are discarded.
		reader.readUInt16();
		reader.readInt16();
		int mask = reader.readUInt32();
		// The mask goes to the record reader through its flags field before any field is read.
		RecordReader properties = new RecordReader(reader, data);
		properties.flags = mask;
		properties.readInt(1, 4, 31000);
		properties.readInt(2, 4, 31005);
		properties.readInt(4, 4, 31010);
		properties.readInt(32, 4, 31160);
		properties.readInt(64, 4, 31165);
		properties.readInt(128, 4, 31170);
		properties.readInt(256, 4, 31175);
		properties.readInt(512, 4, 31180);
		properties.readInt(1024, 4, 31185);
		properties.readInt(2048, 4, 31190);
		properties.readInt(4096, 4, 31195);
		properties.readInt(8192, 2, 31070);
		properties.readInt(16384, 1, 31045);
		// The bit-8 blob is read after the bit-16384 field, so the read order follows these calls,
		// not bit order.
		properties.readBlob(8, 8, 31025);
	}

	@Override
	final int readType()
	{
		return 5;
	}
}
