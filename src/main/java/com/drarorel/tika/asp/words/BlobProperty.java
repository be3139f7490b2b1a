/*
 * Holds a blob property whose complex data is a fixed 16-byte class id, a 32-bit length and then
 * that many bytes; readData parses that layout and writeData emits it.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.ClassId;
import com.drarorel.tika.asp.words.internal.LittleEndianWriter;

final class BlobProperty extends ComplexOfficeArtProperty
{
	/**
	 * Initializes a new instance of this class.
	 *
	 * @param propertyIdNum property id.
	 * @param value         property value.
	 */
	BlobProperty(int propertyIdNum, int value)
	{
		super(propertyIdNum, value);
	}

	BlobProperty(int id, byte[] data)
	{
		// The declared size counts the 16-byte class id and the 4-byte length ahead of the bytes,
		// so a 10-byte array gives 30.
		super(id, 20 + data.length);

		this.data = data;
	}

	@Override
	final void readData(BinaryReader reader) throws Exception
	{
		ClassId clsid = new ClassId(reader.readBytes(16));

		ClassId.areEqual(clsid, blobClsid);

		int length = reader.readInt32();
		long remaining = reader.getBaseStream().length() - reader.getBaseStream().position();
		// Rejects a negative length, or one longer than the bytes left in the stream, before the
		// array is allocated.
		if (length < 0 || length > remaining)
			throw new IllegalStateException("Invalid blob property length.");

		this.data = reader.readBytes(length);
	}

	@Override
	final void writeData(LittleEndianWriter writer) throws Exception
	{
		writer.writeBytes(blobClsid.toByteArray());
		writer.writeInt(this.data.length);
		writer.writeBytes(data);
	}

	final byte[] getData()
	{
		return this.data;
	}

	private byte[] data;

	private static ClassId blobClsid = new ClassId("{937c1a34-151d-4610-9ca6-a8cc9bdb5d83}");
}
