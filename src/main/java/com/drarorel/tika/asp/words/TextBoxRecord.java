/*
 * Record with one 32-bit margin value that is read and written unchanged and can be replaced
 * through setDefaultMargin before a write.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;

final class TextBoxRecord extends OfficeArtRecord {
	//Creates the default record data.
	TextBoxRecord() {
		super(61457, 0);
	}

	/**
	 * Read data from the stream into this record.
	 * 
	 * @throws Exception 
	 */
	@Override
	protected final void readBody(BinaryReader stream) throws Exception {
		marginValue = stream.readInt32();
	}

	/**
	 * Write data from this record into the stream.
	 * 
	 * @throws Exception 
	 */
	@Override
	protected final void writeBody(OfficeArtOutput stream) throws Exception {
		stream.write(marginValue);
	}

	final void setDefaultMargin(int value)
	{
		marginValue = value;
	}

	private int marginValue;
}
