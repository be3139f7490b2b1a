/*
 * Holds a byte array read as a 16-bit length, masked with 0xFFFF so it counts as unsigned (0 to
 * 65535), followed by that many bytes.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;

final class ByteBlob extends LengthPrefixedBytes {
    // 初始化一个新的 ByteBlob。
	ByteBlob(byte[] buf) {
		super(buf);
	}

	// 从二进制阅读器读取数据并创建 ByteBlob。
	static ByteBlob readFrom(BinaryReader rdr) throws Exception {
		byte[] buf = rdr.readBytes(rdr.readUInt16() & 0xFFFF);
		return new ByteBlob(buf);
	}
}
