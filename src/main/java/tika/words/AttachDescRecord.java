/*
 * Reads the optional "AttachDesc" entry into an attachment's file name and long name, walking a
 * version-tagged run of length-prefixed strings and reading past the fields it does not keep.
 * Versions 256 and 515 share a block of single-byte strings. Version 515 adds a block of UTF-16
 * strings, and the getters prefer those names. Writing is not supported.
 */
package tika.words;

import tika.words.internal.ByteBuffer2;
import tika.words.internal.ContentSource;
import tika.words.internal.StreamReader;
import tika.words.internal.StreamWriter;
import tika.words.internal.StringUtil;
import tika.words.internal.TextEncoding;

final class AttachDescRecord extends NamedOleEntry
{
	static AttachDescRecord read(ContentSource hp) throws Exception
	{
		// A null result means the entry is absent, so callers must check for it.
		if (hp.hasEntry("AttachDesc"))
		{
			return new AttachDescRecord(hp.openEntry("AttachDesc"));
		}
		return null;
	}

	private AttachDescRecord(ByteBuffer2 data) throws Exception
	{
		data.setPosition(0L);
		reader = new StreamReader(data);
		// The version is read unsigned; any version other than 256 or 515 leaves every name null.
		int version = reader.readShort() & 0xffff;
		if (!isValidVersion(version))
		{
			return;
		}
		// Fields that are not kept are still read, because each field's offset depends on the
		// lengths that come before it.
		readAnsiString();
		readAnsiString();
		readAnsiString();
		readAnsiString();
		ansiFileName = readAnsiString();
		ansiLongName = readAnsiString();
		reader.readBytes(8);
		reader.readBytes(8);
		reader.readInt();
		if (version == 515)
		{
			readUnicodeString();
			readUnicodeString();
			readUnicodeString();
			readUnicodeString();
			readUnicodeString();
			readUnicodeString();
			unicodeFileName = readUnicodeString();
			unicodeLongName = readUnicodeString();
			readUnicodeString();
			readUnicodeString();
			readUnicodeString();
			reader.readInt();
			reader.readInt();
		}
		data.reset();
		data.close();
	}
	@Override
	protected final void writeBody(StreamWriter writer)
	{
		throw new UnsupportedOperationException();
	}
	private StreamReader reader;
	@Override
	protected final String getName()
	{
		return "AttachDesc";
	}
	final String getLongName()
	{
		if (StringUtil.hasValue(unicodeLongName))
		{
			return unicodeLongName;
		}
		return ansiLongName;
	}
	private String ansiLongName;
	private String unicodeLongName;
	final String getFileName()
	{
		if (StringUtil.hasValue(unicodeFileName))
		{
			return unicodeFileName;
		}
		return ansiFileName;
	}
	private String ansiFileName;
	private String unicodeFileName;
	private static boolean isValidVersion(int i)
	{
		if (i == 515 || i == 256)
		{
			return true;
		}
		return false;
	}
	private String readAnsiString() throws Exception
	{
		// The length is one unsigned byte, so a string holds at most 255 characters; a length of 0
		// returns an empty string and reads nothing more.
		int length = reader.readByte() & 0xff;
		if (length > 0)
		{
			return TextEncoding.getEncoding(1251).getString(reader.readBytes(length));
		}
		return "";
	}
	private String readUnicodeString() throws Exception
	{
		int length = reader.readByte() & 0xff;
		if (length > 0)
		{
			// The prefix counts two-byte characters, so a prefix of 3 reads 6 bytes.
			return TextEncoding.getUnicode().getString(reader.readBytes(length << 1));
		}
		return "";
	}
}
