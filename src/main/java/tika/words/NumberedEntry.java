package tika.words;

import tika.words.internal.MessageFormatter;
import tika.words.internal.OutputSink;

abstract class NumberedEntry
{
	abstract void writeTo(OutputSink dest, ShapeAttributeSet attributes) throws Exception;

	abstract String readContent() throws Exception;

	abstract String formatName(String attributes);

	abstract String parseName(String name) throws Exception;

	final int getId()
	{
		return id;
	}

	final void setId(int value)
	{
		id = value;
	}

	/**
	 * The key is the id after an underscore, e.g. id 7 gives "_7". The id is 0 until setId is
	 * called.
	 */
	final String toResourceKey()
	{
		return MessageFormatter.format("_{0}", id);
	}

	private int id;
}
