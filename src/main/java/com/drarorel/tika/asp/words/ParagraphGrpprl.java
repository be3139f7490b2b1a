/*
 * Holds a property group made of a 16-bit code and a byte payload. readProperty, writeTo and
 * computeSize share two length layouts chosen by isPapx. Equality compares exact class, payload
 * and code. encode writes a payload to a stream and returns a small replacement that records where
 * it was written.
 */
package com.drarorel.tika.asp.words;

class ParagraphGrpprl extends ByteData implements FkpEntry {
	
	ParagraphGrpprl()
	{}

	static ParagraphGrpprl readProperty(com.drarorel.tika.asp.words.internal.BinaryReader reader, boolean isPapx, int version) throws Exception
	{
		int cb;
		if (isPapx)
		{
			// In the papx layout, a nonzero first byte is doubled and reduced by one unless
			// isWord6Or95 holds for the version, so 3 gives 5 or 6. A zero first byte means the
			// next byte is doubled, so 4 gives 8.
			cb = reader.readByte() & 0xff;
			if (cb == 0)
				cb = (reader.readByte() & 0xff) * 2;
			else
				cb = (cb * 2) - (DocumentModel.isWord6Or95( version) ?  0 : 1);
		}
		else
			cb = reader.readInt16();

		short id = 0;
		byte[] buf = com.drarorel.tika.asp.words.internal.ArrayUtils.EMPTY_BYTE_ARRAY;
		int n = 0;
		// cb includes the 2-byte code, so cb 6 gives the code plus 4 payload bytes. A cb of 1
		// still reads the code but leaves the payload empty, and a cb of 0 or less reads nothing
		// and keeps code 0.
		if (cb > 0)
		{
			id = reader.readInt16();
			n = cb - 2;
		}

		if (n > 0)
			buf = reader.readBytes( n);
		else
			buf = com.drarorel.tika.asp.words.internal.ArrayUtils.EMPTY_BYTE_ARRAY;
		return new ParagraphGrpprl( id, buf);
	}
	
	ParagraphGrpprl(int code, byte[] buf)
	{
		super( buf);
		this.code = code;
	}

	@Override
	public int hashCode()
	{
		// Mixing the code into the payload hash keeps objects that are equal by equals hashing
		// alike.
		return super.hashCode() ^ code;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (com.drarorel.tika.asp.words.internal.NodeUtils.referenceEquals( null, obj))
			return false;
		if (com.drarorel.tika.asp.words.internal.NodeUtils.referenceEquals( this, obj))
			return true;
		// Requires the exact class, so no subclass instance ever equals a ParagraphGrpprl.
		if (obj.getClass() != ParagraphGrpprl.class)
			return false;

		return equalsData( (ParagraphGrpprl)obj);
	}

	private boolean equalsData(ParagraphGrpprl data)
	{
		if (super.contentEquals( data))
		{
			if (this.code == data.code)
				return true;
		}
		return false;
	}
	
	final ParagraphGrpprl appendData(ByteData data)
	{
		// The result keeps this code, with this payload first and data's payload after it. Both
		// inputs are left unchanged.
		byte[] buf = new byte[this.getData().length + data.getData().length];
		System.arraycopy( this.getData(), 0, buf, 0, this.getData().length);
		System.arraycopy( data.getData(), 0, buf, this.getData().length, data.getData().length);

		return new ParagraphGrpprl( code, buf);
	}

	final int getCode()
	{
		return code;
	}
	
	static ByteData readSubRecord(com.drarorel.tika.asp.words.internal.BinaryReader reader, int position) throws Exception
	{
		if (reader == null)
			throw new NullPointerException("reader");

		reader.getBaseStream().seek( position, 0);
		// A 16-bit length read at position gives how many bytes ByteData takes next.
		short len = reader.readInt16();
		return new ByteData( reader, len);
	}

	static boolean isOversized(ParagraphGrpprl primaryItem)
	{
		// A payload of exactly 485 bytes is still not oversized.
		if (primaryItem.getData().length > 485)
			return true;
		return false;
	}

	static ParagraphGrpprl encode(com.drarorel.tika.asp.words.internal.InputSource stream, ParagraphGrpprl prop) throws Exception
	{
		// The position is taken before anything is written, so the returned record points at the
		// payload's 16-bit length prefix.
		int position = (int)stream.position();

		com.drarorel.tika.asp.words.internal.LittleEndianWriter writer = new com.drarorel.tika.asp.words.internal.LittleEndianWriter(stream, com.drarorel.tika.asp.words.internal.Encodings.getDefault());
		writer.writeShort( (short)prop.getData().length);
		writer.writeBytes( prop.getData());

		com.drarorel.tika.asp.words.internal.ByteBuffer2 sprms = new com.drarorel.tika.asp.words.internal.ByteBuffer2();
		ShortFieldWriter sprmBuffer = new ShortFieldWriter( sprms);
		sprmBuffer.writeShortInt( 0x6646, position); // sprmPHugePapx: a 4-byte operand

		return new ParagraphGrpprl( prop.code, sprms.toByteArray());
	}
	
    @Override
	public final void writeTo(com.drarorel.tika.asp.words.internal.LittleEndianWriter writer, boolean isPapx) throws Exception
	{
		if (isPapx)
		{
			// An odd payload length uses one count byte: 5 bytes write 4, which readProperty turns
			// back into 7, the code plus 5 bytes. An even length writes 0 and then a count: 4
			// bytes write 3, read back as 6.
			if (com.drarorel.tika.asp.words.internal.DoubleUtil.isOdd( this.getData().length))
				writer.writeByte( (byte)((3 + this.getData().length) / 2));
			else
			{
				writer.writeByte( (byte)0);
				writer.writeByte( (byte)((2 + this.getData().length) / 2));
			}
		}
		else
			writer.writeShort( (short)(2 + this.getData().length));
		writer.writeShort( (short)code);
		writer.writeBytes( this.getData());

	}
    
    @Override
	public final int computeSize(boolean isPapx)
	{
		// Three bytes of overhead plus the data, rounded up to an even size; for example, 4 data
		// bytes give 8. The non-papx form is a 16-bit length and the 16-bit code plus the data.
		if (!isPapx)
			return 4 + getData().length;
		int cb = 3 + getData().length;
		if (com.drarorel.tika.asp.words.internal.DoubleUtil.isOdd( cb))
			cb++;

		return cb;
	}	

	private static boolean enabled=false;
	private int code;
}
