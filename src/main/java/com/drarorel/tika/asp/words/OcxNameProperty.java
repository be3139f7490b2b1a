package com.drarorel.tika.asp.words;

/** The "\x3OCXNAME" stream: the name of an embedded ActiveX control,
 * stored as 16-bit characters followed by a zero terminator.
 */
final class OcxNameProperty extends NamedStorageEntry
{
	/** Reads the property from a compound file folder. */
	static OcxNameProperty read(com.drarorel.tika.asp.words.internal.CompoundFile compoundFile) throws Exception
	{
		if (compoundFile.hasStream("\u0003OCXNAME"))
			return new OcxNameProperty(compoundFile.getStream("\u0003OCXNAME"));
		else
			return null;
	}

	@Override protected final void writeData(com.drarorel.tika.asp.words.internal.LittleEndianWriter writer) throws Exception
	{
		if (com.drarorel.tika.asp.words.internal.StringUtil2.isNotEmpty(ocxName))
		{
			for (int i = 0; i < ocxName.length(); i++)
			{
				writer.writeByte((byte)ocxName.charAt(i));
				writer.writeByte((byte)0);
			}
		}

		writer.writeShort(0);
	}

	@Override protected final String getName() { return "\u0003OCXNAME"; }

	/** Creates a new property. */
	OcxNameProperty(String value)
	{ 
		ocxName = value; 
	}

	private OcxNameProperty(com.drarorel.tika.asp.words.internal.InputSource inputSource) throws Exception
	{
		com.drarorel.tika.asp.words.internal.BinaryReader reader = new com.drarorel.tika.asp.words.internal.BinaryReader(inputSource, com.drarorel.tika.asp.words.internal.Encodings.getUnicode());

		StringBuilder sb = new StringBuilder();
		char c;
		while (com.drarorel.tika.asp.words.internal.NodeUtils.hasBytesAvailable(reader, 2) && (c = reader.readChar()) != '\0')
		{
			sb.append(c);
		}

		ocxName = sb.toString();
	}

	/** The control name. */
	final String getValue()
	{
		return ocxName;
	}

	private String ocxName;
}
