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
}
