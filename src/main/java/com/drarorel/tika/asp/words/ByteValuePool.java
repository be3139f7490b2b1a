/*
 * Specialises the FKP page builder for one-byte range records. The constructor passes 1 to the
 * base builder. wrapValue turns each property offset into a ByteValue entry, whose writeContent
 * emits that offset as a single byte.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.LittleEndianWriter;

/**
 * Page builder for the character runs (CHPX pages): each range record is a single byte, the
 * offset of the run's properties in 2-byte units, where 0 means the run has none. RecordPool is
 * the paragraph counterpart with 13-byte records.
 */
final class ByteValuePool extends FkpPageBuilder
{
	ByteValuePool()
	{
		super(1);
	}

	@Override
	protected final Object wrapValue(int offset)
	{
		return new ByteValue(offset);
	}

	/**
	 * One record byte: the low 8 bits of the offset, which on a 512-byte page always fit.
	 */
	private static final class ByteValue implements ListEntry
	{
		ByteValue(int offset)
		{
			this.offset = offset;
		}

		@Override
		public final void writeContent(LittleEndianWriter writer) throws Exception
		{
			writer.writeByte((byte) offset);
		}

		/**
		 * The offset is kept as an int and narrowed only when written.
		 */
		private final int offset;
	}
}
