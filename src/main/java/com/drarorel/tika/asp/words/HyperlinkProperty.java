package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ArrayUtils;
import com.drarorel.tika.asp.words.internal.BinaryReader;
import com.drarorel.tika.asp.words.internal.ByteBuffer2;
import com.drarorel.tika.asp.words.internal.ClassId;
import com.drarorel.tika.asp.words.internal.Encodings;
import com.drarorel.tika.asp.words.internal.LittleEndianWriter;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.StringUtil2;

final class HyperlinkProperty extends ComplexOfficeArtProperty
{
	/**
	 * Initializes a new instance of this class.
	 *
	 * @param propertyIdNum property id.
	 * @param value         property value.
	 */
	HyperlinkProperty(int propertyIdNum, int value)
	{
		super(propertyIdNum, value);
	}

	HyperlinkProperty(int id, String address, String subAddress, String target) throws Exception
	{
		// The real size is known only by serializing, so computeSize runs after all three fields
		// are set.
		super(id, 0); // We'll store size ourselves.

		// The complex data size is found by writing the data to a stream and is then
		// set in the property header.

		this.address = address;
		this.subAddress = subAddress;
		this.target = target;

		setFlags(computeSize());
	}

	private int computeSize() throws Exception
	{
		// Writes into a memory buffer, so the serialized size is the buffer position.
		ByteBuffer2 buffer = new ByteBuffer2();

		writeData(new LittleEndianWriter(buffer));
		return (int) buffer.position();
	}

	private static byte[] hyperlinkClsid = new byte[] {-48, -55, -22, 121, -7, -70, -50, 17, -116, -126, 0, -86, 0, 75, -87, 11};
	private static byte[] urlMonikerClsid = new byte[] {-32, -55, -22, 121, -7, -70, -50, 17, -116, -126, 0, -86, 0, 75, -87, 11};
	private static byte[] fileMonikerClsid = new byte[] {3, 3, 0, 0, 0, 0, 0, 0, -64, 0, 0, 0, 0, 0, 0, 70};

	@Override
	final void readData(BinaryReader reader) throws Exception
	{
		// Position is restored from the declared size, so the next property lines up even when
		// fields are skipped.
		int startPos = (int) reader.getBaseStream().position();

		try
		{
			readFields(reader);
		}
		finally
		{
			// Always move to the end of the complex data.
			int dataSize = getFlags();
			int endPos = startPos + dataSize;
			// This runs even when readFields throws; the exception still propagates afterwards.
			reader.getBaseStream().setPosition(endPos);
		}
	}

	private void readFields(BinaryReader reader) throws Exception
	{
		// Don't try read it if there are no bytes in the data.
		if (getFlags() == 0)
			return;

		reader.readBytes(16); // Class id, skipped.

		int hyperlinkVersion = reader.readInt32();
		if (hyperlinkVersion != 2) // Only version 2 supported.
			return;

		int flags = reader.readInt32();
		// Fields must be read in this order, each only when its flag bit is set.
		if ((flags & 0x0010) != 0) { OfficeArtUtils.readHyperlinkString(reader); } // Label, discarded.
		if ((flags & 0x0080) != 0) { this.target = OfficeArtUtils.readHyperlinkString(reader); }
		if ((flags & 0x0001) != 0)
		{
			if ((flags & 0x0100) != 0)
			{
				// Full path is specified.
				this.address = OfficeArtUtils.readHyperlinkString(reader);
			}
			else
			{
				byte[] monikerClsid = reader.readBytes(16);
				if (ArrayUtils.areEqual(monikerClsid, urlMonikerClsid))
					this.address = readUrlMoniker(reader);
				else if (ArrayUtils.areEqual(monikerClsid, fileMonikerClsid))
					this.address = readFileMoniker(reader);
				else
				{
					// An unknown moniker throws. The reader is still moved to the end of the data
					// first.
					ClassId clsid = new ClassId(monikerClsid);
					throw new IllegalStateException(
						MessageFormatter.format("Unknown hyperlink format. Moniker GUID is {0}.", clsid.toString()));
				}
			}
		}

		if ((flags & 0x0008) != 0) { this.subAddress = OfficeArtUtils.readHyperlinkString(reader); }
		if ((flags & 0x0020) != 0) { reader.readBytes(16); } // Discarded.
		if ((flags & 0x0040) != 0) { reader.readBytes(8); } // Discarded.
	}

	private static String readUrlMoniker(BinaryReader reader) throws Exception
	{
		String hyperlink = OfficeArtUtils.readUrlMonikerString(reader);

		// Cut the string at the first zero char.
		int index = hyperlink.indexOf((char) 0);
		// Keeps only the text before the first zero char; a string without one is returned whole.
		return (index >= 0) ? hyperlink.substring(0, 0 + index) : hyperlink;
	}

	private static String readFileMoniker(BinaryReader reader) throws Exception
	{
		reader.readInt16(); // Ignore.
		String ansiPath = OfficeArtUtils.readAnsiString(reader);

		reader.readInt16(); // Ignore.
		reader.readInt16(); // Ignore.
		for (int i = 0; i < 5; i++)
			reader.readInt32(); // Skip 5 other integers.

		// A Unicode path, when present, wins over the ANSI path.
		int utf16Len = reader.readInt32();
		if (utf16Len > 0)
		{
			int cbUnicodePathBytes = reader.readInt32();

			reader.readUInt16(); // Ignore.
			long remaining = reader.getBaseStream().length() - reader.getBaseStream().position();
			// The byte count is checked against the bytes left in the stream before it is read.
			if (cbUnicodePathBytes < 0 || cbUnicodePathBytes > remaining)
				throw new IllegalStateException("Invalid file moniker path length.");
			byte[] bytes = reader.readBytes(cbUnicodePathBytes);

			return Encodings.getUnicode().getString(bytes);
		}

		return ansiPath;
	}

	@Override
	final void writeData(LittleEndianWriter writer) throws Exception
	{
		writer.writeBytes(hyperlinkClsid);
		writer.writeInt(2); // Hyperlink version = 2

		int patchPoint1 = (int) writer.getBaseStream().position();
		// The flags depend on which strings are non-empty, so a zero is written now and replaced
		// later.
		writer.writeInt(0); // Hyperlink flags. Patched after writing the rest of the data.

		int flags = 0;

		if (StringUtil2.isNotEmpty(this.target))
		{
			OfficeArtUtils.writeHyperlinkString(this.target, writer);
			flags |= 0x80;
		}

		// The address is always written as a URL moniker. Bit 0x0100 is never set, so reading
		// takes the moniker branch.
		if (StringUtil2.isNotEmpty(this.address))
		{
			writer.writeBytes(urlMonikerClsid);
			OfficeArtUtils.writeUrlMonikerString(this.address, writer);
			flags |= 0x01;
			flags |= 0x02;
		}

		if (StringUtil2.isNotEmpty(this.subAddress))
		{
			OfficeArtUtils.writeHyperlinkString(this.subAddress, writer);
			flags |= 0x08;
		}

		// Go back and store the flags.
		int patchPoint2 = (int) writer.getBaseStream().position();
		// The stream must be seekable. The position is restored so later writes continue at the
		// end.
		writer.getBaseStream().setPosition(patchPoint1);
		writer.writeInt(flags);
		writer.getBaseStream().setPosition(patchPoint2);
	}

	final String getAddress()
	{
		return address;
	}

	final String getSubAddress()
	{
		return subAddress;
	}

	final String getTarget()
	{
		return target;
	}

	private String address;
	private String subAddress;
	private String target;
}
