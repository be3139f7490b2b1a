/*
 * Reads a font description from the font table region of a document stream and writes it back in
 * the same field order. That order is three style flags, a reserved short, charset, family, pitch,
 * an entry count, four length-prefixed names, and then that many alternate name records. Reading
 * seeks to the table's offset and restores the caller's stream position afterward. write returns
 * the number of bytes it emitted.
 */
package tika.words;

final class FontInfo2
{
	FontInfo2(DocumentModel model, tika.words.internal.StreamReader reader, int codePage) throws Exception
	{
		// An empty table leaves every field at its Java default and does not move the stream.
		if (model.documentOptions.fontTable.length == 0)
		{
			// Nothing to read from it
			return;
		}

		// Saved so that the seek to the table offset does not disturb the caller's read position.
		long start = reader.getBaseStream().getPosition();
		reader.getBaseStream().setPosition(model.documentOptions.fontTable.offset);

		this.bold = (reader.readShort() != 0);
		this.italic = (reader.readShort() != 0);
		this.underline = (reader.readShort() != 0);
		// The reserved short is read and discarded; write emits zero in its place.
		reader.readShort();

		this.charset = reader.readShort();
		this.family = reader.readShort();
		this.pitch = reader.readShort();

		// Count of trailing alternate name records; it is read as a signed short, so a value of 0
		// or less reads none.
		short count = reader.readShort();

		this.fontName = NodeUtils.readPrefixedString(reader, codePage);

		this.altName = NodeUtils.readPrefixedString(reader, codePage);
		this.panoseName = NodeUtils.readPrefixedString(reader, codePage);
		this.defaultName = NodeUtils.readPrefixedString(reader, codePage);

		for (int i = 0; i < count; ++i)
		{
			entries.add(new FontAltName(reader, codePage));
		}

		// Restore the original position
		reader.getBaseStream().setPosition(start);
	}

	final int write(tika.words.internal.StreamWriter writer, int codePage) throws Exception
	{
		long start = writer.getBaseStream().getPosition();
		writer.writeShort(this.bold ? (short)1 : 0);
		writer.writeShort(this.italic ? (short)1 : 0);
		writer.writeShort(this.underline ? (short)1 : 0);
		writer.writeShort((short)0);

		writer.writeShort((short)this.charset);
		writer.writeShort((short)this.family);
		writer.writeShort((short)this.pitch);
		// The count is written from the entries actually held.
		writer.writeShort((short)this.entries.getCount());

		NodeUtils.writeString(writer, this.fontName, codePage, true);

		NodeUtils.writeString(writer, this.altName, codePage, true);
		NodeUtils.writeString(writer, this.panoseName, codePage, true);
		NodeUtils.writeString(writer, this.defaultName, codePage, true);

		for (int i = 0; i < entries.getCount(); ++i)
		{
			entries.getItem(i).write(writer, codePage);
		}
		// Byte length of the record, measured from the stream position; e.g. 16 bytes for the
		// eight fixed shorts plus the bytes of the strings and entries.
		return (int)(writer.getBaseStream().getPosition() - start);
	}

	private boolean bold, italic, underline;
	private int pitch;
	private int family;
	private String fontName, altName, panoseName, defaultName;
	private int charset;
	private FontFamilyList2 entries = new FontFamilyList2();
}
