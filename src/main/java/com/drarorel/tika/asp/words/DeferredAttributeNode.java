/*
 * Reads indexed entries from its record's stream and hands each one to a NumberingList. attach
 * sets the sink and then starts the read. load runs per entry, resolves the entry's property group
 * and passes it on with its offset and record count.
 */
package com.drarorel.tika.asp.words;

final class DeferredAttributeNode extends TypedRecord implements CellWriter
{
	DeferredAttributeNode(com.drarorel.tika.asp.words.internal.BinaryReader reader, int version)  throws Exception
	{
		super( reader);
		this.format = version;
	}

	/**
	 * The sink must be set before reading, because load passes each entry to it.
	 */
	final void attach(NumberingList rule) throws Exception
	{
		this.sink = rule;
		ArrayStreamUtil.readIndexed( getStream(), getRecordType(), this);
	}

	@Override
	public final void load(com.drarorel.tika.asp.words.internal.BinaryReader reader, int offset, int records) throws Exception
	{
		ByteRecord grpprl = new ByteRecord( reader, format);
		long position = reader.getBaseStream().position();
		try
		{
			ParagraphGrpprl p;

			if (grpprl.code != 0)
			{
				// The code is doubled into a byte offset from the record start, so code 5 seeks 10
				// bytes past getStartPosition. A zero code gives an empty group and no seek.
				long position2 = getStartPosition() + (grpprl.code << 1);
				reader.getBaseStream().seek(position2, 0);

				p = ParagraphGrpprl.readProperty( reader, true, format);
			}
			else
				p = new ParagraphGrpprl();
			sink.add( offset, records, p);				
		}
		finally
		{
			// Restores the position that followed the ByteRecord, so the next entry reads in
			// sequence even if the lookup or the sink throws.
			reader.getBaseStream().seek(position, 0);
		}
	}
	
	private static boolean enabled=false;
	private int format;
	private NumberingList sink;
}
