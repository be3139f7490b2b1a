/*
 * Serializes an optional string as a record with a length prefix and a terminator, using the
 * Unicode encoding from Encodings. A null text is written as an empty string.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ClassId;
import com.drarorel.tika.asp.words.internal.Encodings;
import com.drarorel.tika.asp.words.internal.LittleEndianWriter;

final class StringRecord extends NamedBase {
	StringRecord() {
	}

	StringRecord(String text) {
		this.text = text;
	}

	@Override
	final void writeTo(LittleEndianWriter writer) throws Exception {
		byte bytes[] = Encodings.getUnicode().getBytes(null != text ? text : "");
		// Length prefix covers the text bytes plus the two-byte terminator.
		writer.writeInt(2 + bytes.length);
		writer.writeBytes(bytes);
		writer.writeByte((byte) 0);
		writer.writeByte((byte) 0);
	}

	@Override
	final ClassId getClassId() {
		// Reports the class id held in the inherited oleBindingId field.
		return oleBindingId;
	}

	private String text;
}
