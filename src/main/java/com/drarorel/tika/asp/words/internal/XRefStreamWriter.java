/*
 * Writes the cross-reference table as a PDF cross-reference stream object, which DocumentWriter
 * uses for compliance levels 0 and 1, with the trailer entries placed in the stream dictionary.
 */
package com.drarorel.tika.asp.words.internal;

final class XRefStreamWriter extends PdfObject
{
	public XRefStreamWriter(DocumentContext di, XRefTable xrefTable,
		PdfTrailer objectWriter)
	{
		super(di);
		this.xrefTable = xrefTable;
		this.objectWriter = objectWriter;
	}
	
	@Override
	protected final void writeBody(PdfOutput ar) throws Exception
	{
		ByteBuffer2 raw = buildXrefData();
		
		try
		{
			ByteBuffer2 filtered = new ByteBuffer2();
			
			try
			{
				// Tables under 200 bytes, fewer than 29 rows at 7 bytes each, stay uncompressed;
				// larger ones are deflated only when the text compression option is 3.
				StreamFilter filter = createCompressor(raw.length());
				InputSource out = (filter != null) ? filter.wrap(filtered) : filtered;
				
				out.write(raw.getBuffer(), 0, (int)raw.length());

				ar.write("<<");
				ar.writeEntry("/Type", "/XRef");
				ar.writeEntry("/W", "[1 4 2]");
				
				this.objectWriter.writeTrailerEntries(ar);
				
				if (filter != null)
					filter.writeHeaderEntries(ar);

				// /Length is the byte count after filtering, which is what the stream body holds.
				ar.writeIntEntry("/Length", (int)filtered.length());
				ar.write(">>");
				ar.writeLine("stream");
				ar.write(filtered.getBuffer(), 0, (int)filtered.length());
				
				ar.write("\r\n");
				ar.write("endstream");
			}
			finally
			{
				filtered.close();
			}
		}
		finally
		{
			raw.close();
		}
	}
	
	private ByteBuffer2 buildXrefData() throws Exception
	{
		ByteBuffer2 data = new ByteBuffer2();
		BigEndianWriter writer = new BigEndianWriter(data);
		int index = 0;
		
		while (index < this.xrefTable.getEntries().getCount())
		{
			XRefEntry entry = this.xrefTable.getEntries().get(index);
			
			// Each row is 1 + 4 + 2 = 7 bytes, matching /W [1 4 2]; offsets must fit in four bytes
			// and generations in two.
			writer.writeByte((byte) entry.getType());
			writer.writeInt(entry.getOffset());
			writer.writeShort(entry.getGeneration());
			
			index++;
		}
		
		return data;
	}
	
	private StreamFilter createCompressor(long size)
	{
		if (size < 200L)
			return null;
		if (getContext().getOptions().getTextCompression() == 3)
			return new DeflateFilter();
		
		return null;
	}
	
	private XRefTable xrefTable;
	private PdfTrailer objectWriter;
}
