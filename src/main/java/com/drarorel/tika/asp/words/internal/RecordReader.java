package com.drarorel.tika.asp.words.internal;

final class RecordReader
{
	private BinaryReader source;
	private int type;
	private long size;
	private long end;

	public RecordReader(BinaryReader source)
		{ this.source = source; }

	public final int getType()
		{ return type; }

	public final long getSize()
		{ return size; }

	public final void readHeader()
		throws Exception
	{
		long start = source.getBaseStream().position();
		type = source.readInt32();
		// The size is read as unsigned so that values above 2^31 stay positive, and end is
		// measured from the header start.
		size = 0xFFFFFFFFL & (long)source.readInt32();
		end = start + size;
	}

	public final void skipToEnd()
		throws Exception
		{ source.getBaseStream().seek(end, 0); }

	/**
	 * Fills a flagged size record from a big-endian stream. A non-zero mode marks the record as
	 * enabled, and only an enabled record carries its width and height (two 16-bit values, in
	 * that order); a disabled record reads nothing and keeps both at 0.
	 */
	static void read(BigEndianReader reader, byte mode, FlaggedShortRecord record)
		throws Exception
	{
		record.enabled = mode != 0;
		if (!record.enabled)
			return;

		record.widthValue = reader.readShort();
		record.heightValue = reader.readShort();
	}
}
