/*
 * Reads a fixed header in strict byte order from the reader's current position, keeping the flags,
 * version and unsigned count. It skips two leading bytes, the reserved fields, and two extra
 * 16-bit values present only when flag bit 0x10 is set.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;

final class FileHeader {
	// 从二进制阅读器读取文件头。
	FileHeader(BinaryReader rdr) throws Exception {
		rdr.readByte();
		rdr.readByte();

		flags = rdr.readByte() & 0xFF;
		version = rdr.readByte() & 0xFF;
		count = rdr.readInt16() & 0xFFFF;

		// 保留字段。
		rdr.readInt32();
		rdr.readByte();

		if ((flags & 0x10) !=0) {
			rdr.readInt16();
			rdr.readInt16();
		}
	}

	private int flags;

	int version;

	int count;
}
