package com.drarorel.tika.asp.words;

/** Link information of a linked OLE object. */
final class OleLinkInfo
{
	/** Creates a new instance. */
	OleLinkInfo(int type, String name, String linkPath, String linkTarget)
	{
		this.type = type;
		this.name = name;
		this.linkPath = linkPath;
		this.linkTarget = linkTarget;
	}

	/** Reads OleLinkInfo structure. Returns null for an unknown link kind. */
	static OleLinkInfo read(com.drarorel.tika.asp.words.internal.BinaryReader reader) throws Exception
	{
		// The 16-bit header is skipped; the low byte of the next 16-bit value selects the link kind.
		reader.readByte();
		reader.readByte();
		int linkUpdateOption = reader.readByte() & 0xFF;
		reader.readByte();

		int type;
		// Option 0x01 becomes type 2, and 0x02 or 0x03 become type 1. Any other option yields
		// null, and the rest of the structure is not read.
		switch (linkUpdateOption)
		{
			case 0x01:
				type = 2;
				break;
			case 0x02:
			case 0x03:
				type = 1;
				break;
			default:
				return null;
		}

		String name = OleEmbedding.readString(reader);

		String linkPath = "";
		String linkTarget = "";

		// Only type 2 carries a link path and target.
		if (type == 2)
		{
			linkPath = OleEmbedding.readString(reader);
			linkTarget = OleEmbedding.readString(reader);
		}
		else
		{
			// Links other than type 2 are written with the path and target strings too; both are
			// skipped, so path and target stay empty.
			OleEmbedding.readString(reader);
			OleEmbedding.readString(reader);
		}

		return new OleLinkInfo(type, name, linkPath, linkTarget);
	}

	final void write(com.drarorel.tika.asp.words.internal.LittleEndianWriter writer) throws Exception
	{
		writer.writeShort(1281);
		writer.writeShort(type == 2 ? 1 : 2);
		OleEmbedding.writeString(writer, name);

		OleEmbedding.writeNullableString(writer, linkPath);
		OleEmbedding.writeNullableString(writer, linkTarget);
	}

	/** Gets type of the link. */
	final int getType()
	{
		return type;
	}

	/** Gets the name of the OLE object. */
	final String getName()
	{
		return name;
	}

	/** Gets the link path. */
	final String getLinkPath()
	{
		return linkPath;
	}

	/** Gets the link target. */
	final String getLinkTarget()
	{
		return linkTarget;
	}

	private int type;
	private String name;
	private String linkPath;
	private String linkTarget;
}
