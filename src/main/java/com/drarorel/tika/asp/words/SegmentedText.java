/*
 * Joins run texts into one string and keeps the start offset of each run. Callers can read the
 * whole text, cut it back per run, and remap the starts onto a shaped text through update. The
 * starts stay non-decreasing, so each segment ends where the next starts and the last one ends at
 * the end of the text.
 */
package com.drarorel.tika.asp.words;

/**
 * The text being shaped: the texts of several runs joined into one, with the start of each run
 * (segment). A shaping step reads the joined text char by char and writes its result back through
 * update, with the source index of every output char, so each run keeps the chars that came from
 * its own text.
 */
final class SegmentedText
{
	SegmentedText(String[] texts)
	{
		StringBuilder builder = new StringBuilder();
		starts = new int[texts.length];
		for (int i = 0; i < texts.length; i++)
		{
			// A null text adds nothing and leaves an empty segment: {"ab", null, "c"} gives "abc"
			// with starts 0, 2 and 2.
			starts[i] = builder.length();
			if (texts[i] != null)
				builder.append(texts[i]);
		}
		text = builder.toString();
	}

	final int getLength()
	{
		return text.length();
	}

	final char charAt(int index)
	{
		return text.charAt(index);
	}

	final String getText()
	{
		return text;
	}

	final int getSegmentCount()
	{
		return starts.length;
	}

	final int getSegmentStart(int index)
	{
		return starts[index];
	}

	final int getSegmentEnd(int index)
	{
		return index + 1 < starts.length ? starts[index + 1] : text.length();
	}

	/**
	 * The text of the segment at index.
	 */
	final String getSegment(int index)
	{
		return text.substring(getSegmentStart(index), getSegmentEnd(index));
	}

	/**
	 * Replaces the text by a shaped one. sourceIndex gives, for each char of the new text, the index
	 * of the char of the old text it was made from (non-decreasing); a segment then starts at the
	 * first new char made from its own old chars. For example, old "ab|c" (starts 0, 2) shaped into
	 * "Xc" with sources (0, 2) gives starts 0 and 1.
	 */
	final void update(CharSequence newText, int[] sourceIndex)
	{
		int[] newStarts = new int[starts.length];
		int position = 0;
		for (int segment = 0; segment < starts.length; segment++)
		{
			// position only moves forward across segments, which relies on both starts and
			// sourceIndex being non-decreasing. sourceIndex needs an entry for every char of the
			// new text.
			while (position < newText.length() && sourceIndex[position] < starts[segment])
				position++;
			// A segment whose old chars were all dropped starts at the next kept char, so it comes
			// out empty. For example, "ab|c" shaped into "X" with source (0) gives starts 0 and 1,
			// and the second segment is then empty.
			newStarts[segment] = position;
		}
		starts = newStarts;
		text = newText.toString();
	}

	@Override
	public String toString()
	{
		return text;
	}

	private String text;
	private int[] starts;
}
