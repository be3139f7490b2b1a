package tika.words;

import tika.words.internal.ByteBuffer2;
import tika.words.internal.CollectionUtil;
import tika.words.internal.StreamReader;
import tika.words.internal.StreamWriter;
import tika.words.internal.StringUtil;
import tika.words.internal.TextEncoding;

public class OlePackage
{
	private String fileName;
	private String displayName;
	OlePackage()
	{
	}

	OlePackage(OleEmbeddedEntry owner)
	{
		oleObject = owner;
	}

	/** 
	Gets the full path and name of the file which contains the source content for this package.
	*/
	public String getFileName()
	{
		return fileName;
	}

	public void setFileName(String value) throws Exception
	{
		if(value == null)
		{
			value ="";
		}
		if (!value.equals(fileName) )
		{
			fileName = value;
			relativeName = fileName;
			commit();
		}
	}

	/** 
	Gets a string used as a name for the attached file.
	Modifying auto-commits the changes to the underlying storage.
	*/
	public String getDisplayName()
	{
		return displayName;
	}

	public void setDisplayName(String value) throws Exception
	{
		if(value == null)
		{
			value = "";
		}

		if (!value.equals(displayName) )
		{
			displayName = value;
			commit();
		}
	}

	String relativeName;
	byte[] packageData;

	final void readFrom(StreamReader stream) throws Exception
	{
		int ver;
		if ((ver = (stream.readUnsignedShort() & 0xffff)) != 2) return;

		displayName = readNullTerminated(stream);
		fileName = readNullTerminated(stream);
		stream.readUnsignedShort();
		int packageType;
		switch ((packageType = (stream.readUnsignedShort() & 0xffff)))
		{
		case 1:
			{
				stream.readUnsignedShort();
				relativeName = readNullTerminated(stream);
				packageData = null;
				break;
			}
		case 3:
			{
				stream.readInt();
				relativeName = readNullTerminated(stream);
				int dataSize = stream.readInt();
				if (dataSize < 0 || !CollectionUtil.canRead(stream, dataSize)) return;
				packageData = stream.readBytes(dataSize);
				break;
			}
		default:
			return;
		}

		readNames(stream);
	}

	private void readNames(StreamReader stream) throws Exception
	{
		String possibleRelativeName = readString(stream);
		relativeName = StringUtil.hasText(possibleRelativeName) ? possibleRelativeName : relativeName;

		String possibleDisplayName = readString(stream);
		displayName = StringUtil.hasText(possibleDisplayName) ? possibleDisplayName : displayName;

		String possibleFileName = readString(stream);
		fileName = StringUtil.hasText(possibleFileName) ? possibleFileName : fileName;
	}

	static private String readString(StreamReader stream) throws Exception
	{
		if (!CollectionUtil.canRead(stream, 4)) return "";
		int charsCount = stream.readInt();

		if (charsCount <= 0) return "";
		if (charsCount > Integer.MAX_VALUE / 2 || !CollectionUtil.canRead(stream, charsCount << 1)) return "";
		return readUnicodeString(stream, charsCount);
	}

	final void writeTo(StreamWriter stream) throws Exception
	{
		stream.writeShort((short)2);
		writeAnsiString(stream, displayName);
		writeAnsiString(stream, fileName);

		stream.writeShort((short)0);

		if (packageData != null && packageData.length > 0)
		{
			stream.writeShort((short)3);

			stream.writeInt(relativeName.length() + 1);
			writeAnsiString(stream, relativeName);
			stream.writeInt(packageData.length);
			stream.writeBytes(packageData);

			writeUnicodeString(stream, relativeName);
			writeUnicodeString(stream, displayName);
			writeUnicodeString(stream, fileName);
		}
		else
		{
			stream.writeShort((short)1);
			stream.writeShort((short)1);
			writeAnsiString(stream, relativeName);
		}
	}

	final boolean isLink()
	{
		if (packageData == null) return true;
		return false;
	}

	private OleEmbeddedEntry oleObject;

	private void commit() throws Exception
	{
		if (oleObject != null)
		{
			ByteBuffer2 buf = new ByteBuffer2();
			StreamWriter stream = new StreamWriter(buf);
			writeTo(stream);
			Ole10NativeEntry oleEntry;
			(oleEntry = new Ole10NativeEntry()).setNativeData(buf.toByteArray());
			oleEntry.saveTo(oleObject.getRoot());
		}
	}

	static private String readNullTerminated(StreamReader stream) throws Exception
	{
		StringBuilder result = new StringBuilder();
		byte[] readByte = new byte[1];
		while (true)
		{
			if (!CollectionUtil.canRead(stream, 1)) break;
			stream.read(readByte, 0, 1);
			char[] chars = TextEncoding.forCodePage(1251).decodeChars(readByte);
			if (chars[0] == '\u0000') break;
			result.append(chars[0]);
		}

		return result.toString();
	}

	static private void writeAnsiString(StreamWriter stream, String s) throws Exception
	{
		stream.writeBytes(TextEncoding.forCodePage(1251).encode(s));
		stream.writeByte((byte)0);
	}

	static private void writeUnicodeString(StreamWriter stream, String s) throws Exception
	{
		byte[] buf = TextEncoding.unicode().encode(s);
		stream.writeInt(s.length());
		stream.writeBytes(buf);
	}

	static private String readUnicodeString(StreamReader stream, int len) throws Exception
	{
		byte[] buf = stream.readBytes(len << 1);
		String result = TextEncoding.unicode().decode(buf);
		return result;
	}
}
