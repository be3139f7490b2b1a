/*
 * Parses a link-info header. Only header version 2 continues past the first six bytes; two
 * NUL-terminated strings and a moniker type follow. Moniker types 1 and 3 read further fields, and
 * only type 3 keeps a value. Fields not reached stay 0.
 */
package tika.words;

import tika.words.internal.StreamReader;

final class OleLinkInfoParser
{
	OleLinkInfoParser(StreamReader reader) throws Exception
	{
		reader.readInt32();
		// The mask maps the signed 16-bit read to 0 to 65535, so 0xFFFF becomes 65535 rather than
		// -1.
		headerVersion = reader.readInt16() & 0xffff;

		if (headerVersion != 2)
			return;

		readString(reader);
		readString(reader);
		reader.readInt16();

		monikerType = reader.readInt16() & 0xffff;

		switch (monikerType)
		{
			case 1:
			{
				reader.readInt16();
				readString(reader);
				reader.readInt16();
				break;
			}
			case 3:
			{
				reader.readInt32();
				readString(reader);
				extraValue = reader.readInt32();
				break;
			}
		}
	}

	// Reads characters up to a terminating NUL.
	private static String readString(StreamReader reader) throws Exception
	{
		StringBuilder builder = new StringBuilder();
		char ch;

		while ((ch = reader.readChar()) != 0)
			builder.append(ch);

		return builder.toString();
	}

	int headerVersion;
	int monikerType;
	int extraValue;
}
