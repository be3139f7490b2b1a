/*
 * Models a one-character hyphen span and measures the width a hyphenated line break would add.
 * getLeftPartWidth picks a span to take the font from and asks that font for the width of "-".
 */
package com.drarorel.tika.asp.words;

/**
 * The hyphen shown at the end of a line where automatic hyphenation breaks a word. It is not part
 * of the document's text: it is never merged with the text before it, and the hyphenation search
 * skips it when it reads a word back.
 */
final class HyphenSpan extends SpanEntity
{
	HyphenSpan()
	{
	}

	/**
	 * The width of the hyphen that a break on this line adds after the left part of the word, in
	 * the font of the last span on the line (of the paragraph's first span when the line holds
	 * none yet); 0 when neither exists.
	 */
	static int getLeftPartWidth(LineNode line, LineBoxNode paragraph) throws Exception
	{
		SpanEntity span = null;
		// The walk goes backward from the last child, so the span nearest the end of the line
		// wins. Parts that are not spans are skipped.
		for (DocumentPart child = line == null ? null : line.getLastChild(); child != null; child = child.getPrevSibling())
		{
			if (child instanceof SpanEntity)
			{
				span = (SpanEntity) child;
				break;
			}
		}

		if (span == null && paragraph != null)
			span = paragraph.getFirstCell();

		if (span == null || span.getContext() == null)
			return 0;

		return span.getContext().getResolvedFont().getTextWidthRounded(HYPHEN);
	}

	/**
	 * A hyphen is text.
	 */
	@Override
	final int getNodeKind()
	{
		return 9217;
	}

	@Override
	final String getText()
	{
		return HYPHEN;
	}

	@Override
	final int getTextLength()
	{
		// Both lengths are 1, matching the single character that getText returns.
		return 1;
	}

	@Override
	final int getLength()
	{
		return 1;
	}

	@Override
	final SpanEntity copy() throws Exception
	{
		HyphenSpan copy = new HyphenSpan();
		// Only the shared span state is copied, because the hyphen text is fixed.
		copyBaseTo(copy);
		return copy;
	}

	private static final String HYPHEN = "-";
}
