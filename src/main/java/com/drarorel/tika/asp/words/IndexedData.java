/*
 * Pairs a byte array, kept as given, with the text span from start to end.
 */
package com.drarorel.tika.asp.words;

final class IndexedData
{
	IndexedData(int start, int end, byte[] data)
	{
		range = new TextSpan(start, end);
		this.data = data;
	}

	final TextSpan getRange() { return range; }
	final byte[] getData() { return data; }

	private TextSpan range;
	private byte[] data;
}
