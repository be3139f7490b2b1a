/*
 * Reads one property record from the "contents" stream or from a reader: it skips two 16-bit
 * header values, reads a 32-bit presence mask, and hands each field to RecordReader with its mask
 * bit, byte size and target id.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.CompoundFile;

final class DocumentPropertyLoader extends Forms2OleControl {
	
	DocumentPropertyLoader(CompoundFile hp) throws Exception {
		this(new BinaryReader(hp.getStream("contents")));
	}
	DocumentPropertyLoader(BinaryReader reader) throws Exception {
		reader.readUInt16(); // do not use
		reader.readInt16(); // do not use

		int i4_flags = (int)(long)reader.readUInt32();

		RecordReader rr = new RecordReader(reader, data);
		rr.flags = i4_flags;

		rr.readInt(1   , 4, 31000);
		rr.readInt(2   , 4, 31005);
		rr.readInt(4   , 4, 31010);
		// The value read under mask bit 8 becomes the string length, so it has to be read before
		// readString.
		int len = rr.readInt(8   , 4, 31999);
		rr.readInt(16  , 4, 31040);
		rr.readInt(64  , 1, 31045);
		rr.readInt(128 , 4, 31050);
		rr.readInt(256 , 2, 31020);
		rr.readInt(512 , 2, 31055);
		rr.readInt(1024, 2, 31060);
		rr.readInt(2048, 2, 31065);
		rr.readInt(4096, 2, 31070);
		// The masked bit is passed as an int, not a boolean. The string shares bit 8 with its
		// length, so when that bit is clear len stays whatever readInt returned without reading.
		rr.readString(i4_flags & 8   , len, 31015);
		rr.readBlob  (i4_flags & 32  ,   8, 31025);
	}
	@Override
	final int readType() {
		return 1;
	}
}
