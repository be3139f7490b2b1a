/*
 * Wraps an InputSource in a little-endian ByteOrderReader and reads the two fields that open each
 * record, size first, then type. The caller must read them in that order, since both reads advance
 * the shared stream.
 */
package com.drarorel.tika.asp.words.internal;

import java.nio.ByteOrder;

/**
 * Reads the little-endian records of a metafile stream: each record starts with its size, counted in
 * 16-bit words (4 bytes), followed by its 16-bit type. RecordHeaderReader reads the header through it
 * and seeks the underlying stream to the record end.
 */
final class BinaryRecordReader
{
	BinaryRecordReader(InputSource stream)
	{
		this.stream = stream;
		this.reader = new ByteOrderReader(ByteOrder.LITTLE_ENDIAN, stream);
	}

	final InputSource getStream()
	{
		return stream;
	}

	/** The record size in 16-bit words, read as an unsigned 32-bit value. */
	final int readWordCount() throws Exception
	{
		// Sizes above Integer.MAX_VALUE wrap to negative values in the cast.
		return (int)reader.readUnsignedInt();
	}

	/** The record type; callers mask it with 0xffff. */
	final short readType() throws Exception
	{
		return reader.readShort();
	}

	private final InputSource stream;
	private final ByteOrderReader reader;
}
