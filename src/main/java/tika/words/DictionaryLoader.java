/*
 * Reads a hyphenation dictionary from a seekable stream: the first nonblank line is tried as an
 * encoding name, then the stream is rewound and the lines are collected as entries. load must run
 * before getEncoding returns anything but null or getEntries anything but an empty array.
 */
package tika.words;

import tika.words.internal.ByteAccumulator;
import tika.words.internal.CollectionUtil;
import tika.words.internal.HtmlContentWriter;
import tika.words.internal.OutputSink;
import tika.words.internal.TextEncoding;

import java.util.ArrayList;

final class DictionaryLoader
{
	final void load(OutputSink source) throws Exception
	{
		source.seek(0L, 0);
		encoding = readEncoding(source);
		// A missing or unknown encoding name falls back to UTF-8, and in that case the first line
		// is not skipped and is kept as an ordinary entry.
		boolean defEncoding = encoding == null;
		if (defEncoding)
			encoding = TextEncoding.utf8();
		// Rewinds again because readEncoding consumed the header bytes; the line reader must start
		// from the first byte.
		source.seek(0L, 0);
		ArrayList<String> entryList = new ArrayList<String>();
		HtmlContentWriter reader = new HtmlContentWriter(source, encoding);
		try
		{
			// The first line names the encoding when one was found.
			if (!defEncoding)
				reader.readLine();
			String line;
			while ((line = reader.readLine()) != null)
				CollectionUtil.add(entryList, line);
		}
		finally
		{
			reader.close();
		}
		entries = entryList.toArray(new String[0]);
	}
	
	final TextEncoding getEncoding()
	{
		return encoding;
	}

	final String[] getEntries()
	{
		return entries;
	}


	private static TextEncoding readEncoding(OutputSink source) throws Exception
	{
		String encodingName = readHeaderLine(source);
		if (encodingName == null)
			return null;
		TextEncoding encoding = null;
		try
		{
			encoding = TextEncoding.fromName(encodingName);
		}
		catch (IllegalArgumentException e)
		{
			return null;
		}
		return encoding;
	}
	
	private static String readHeaderLine(OutputSink source) throws Exception
	{
		// Leading CR and LF bytes are skipped, then bytes are gathered up to the next line break
		// or the end of the stream. They are decoded as UTF-8 whatever the dictionary's real
		// encoding is.
		ByteAccumulator bytes = new ByteAccumulator();
		char[] ch = new char[250];
		int b = source.read();
		while (b >= 0)
		{
			if (b == '\r' || b == '\n')
			{
				if (bytes.getCount() != 0)
					break;
			}
			else
				bytes.append((byte)b);
			b = source.read();
		}
		if (bytes.getCount() == 0)
			return null;
		b = TextEncoding.utf8().decoder().decode(bytes.toByteArray(), 0, bytes.getCount(), ch, 0);
		return new String(ch, 0, b);
	}

	private TextEncoding encoding;
	private String[] entries = new String[0];
}
