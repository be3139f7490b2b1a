/*
 * Record of three 16-bit values, read in order count, index, length from a binary reader and
 * written back in the same order as shorts.
 */
package com.drarorel.tika.asp.words;

final class TriplePropertyRecord implements ListEntry {
	TriplePropertyRecord()  {
	}

	TriplePropertyRecord(com.drarorel.tika.asp.words.internal.BinaryReader reader) throws Exception {
		readFrom(reader);
	}

	int count;
	private int index;
	private int length;
	private static boolean defaultFlag = false;

	private void readFrom(com.drarorel.tika.asp.words.internal.BinaryReader reader) throws Exception {
		count = reader.readInt16();
		index = reader.readInt16();
		length = reader.readInt16();
	}

	@Override
	public final void writeContent(com.drarorel.tika.asp.words.internal.LittleEndianWriter writer) throws Exception {
		// Values outside the 16-bit range lose their high bits here, since count can also be set
		// directly within the package.
		writer.writeShort((short) count);
		writer.writeShort((short) index);
		writer.writeShort((short) length);
	}
}
