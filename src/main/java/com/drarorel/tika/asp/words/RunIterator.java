/*
 * Constructing the iterator shapes the context's text at once, and index then steps through the
 * text run's segments from 0. getCurrentText reads the shaped segment at the current index, so it
 * only sees shaped text. convertNumerals does not use the iterator; it rewrites the ASCII digits
 * of one span in place.
 */
package com.drarorel.tika.asp.words;

/**
 * Shapes the text of a ShapingContext and then walks its runs. Shaping puts combining marks in
 * canonical order and composes them (CharacterReorderer, which also notes the scripts of the
 * text), then gives Arabic letters their joining forms and lam-alef ligatures and composes Hebrew
 * letters with their points, each only when the text has chars of that script. The iterator starts
 * on the first run.
 */
final class RunIterator
{
	RunIterator(ShapingContext context)
	{
		this.context = context;
		shape();
	}

	private void shape()
	{
		// Empty text runs no shaper at all.
		if (context.getTextRun().getLength() == 0)
			return;
		// Runs first, since it notes the scripts that hasArabic and hasHebrew test next.
		new CharacterReorderer(context).build();
		if (context.getOptions().hasArabic())
			new ArabicLigatureShaper(context).build();
		if (context.getOptions().hasHebrew())
			new HebrewShaper(context).build();
	}

	/**
	 * Moves to the next run; false after the last one.
	 */
	final boolean moveNext()
	{
		// index starts at 0 on the first segment, so with 3 segments moveNext succeeds twice, then
		// returns false and leaves index at 2.
		if (index + 1 >= context.getTextRun().getSegmentCount())
			return false;
		index++;
		return true;
	}

	final int getCurrentIndex()
	{
		return index;
	}

	/**
	 * The shaped text of the current run.
	 */
	final String getCurrentText()
	{
		return context.getTextRun().getSegment(index);
	}

	/**
	 * Writes the digits of the span in the span's numeral format: 1 Arabic-Indic, 2 Eastern
	 * Arabic-Indic; 3 (context) and 4 (system) give Arabic-Indic digits to right-to-left text of an
	 * Arabic-script language (Eastern ones for Farsi and Urdu) and leave other text alone; 0
	 * (European) leaves the digits as they are.
	 */
	static void convertNumerals(TextShapingSpan span)
	{
		char zero;
		switch (span.getNumeralFormat())
		{
		case 1:
			zero = '\u0660';
			break;
		case 2:
			zero = '\u06f0';
			break;
		case 3:
		case 4:
		{
			// The primary language is the low ten bits of the locale id: 0x01 Arabic, 0x29 Farsi,
			// 0x20 Urdu.
			int language = span.getLocaleId() & 0x3ff;
			if (!span.isRightToLeft() || (language != 0x01 && language != 0x29 && language != 0x20))
				return;
			// Example: a locale id of 0x0429 masks to 0x29, giving U+06F0 as zero; an id with
			// primary language 0x01 gives U+0660.
			zero = language == 0x01 ? '\u0660' : '\u06f0';
			break;
		}
		default:
			return;
		}

		String text = span.getText();
		StringBuilder builder = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++)
		{
			char ch = text.charAt(i);
			// Digits map by their offset from the chosen zero, so '7' with U+0660 becomes U+0667;
			// every other char is copied unchanged.
			builder.append(ch >= '0' && ch <= '9' ? (char) (zero + (ch - '0')) : ch);
		}
		span.setText(builder.toString());
	}

	private final ShapingContext context;
	private int index;
}
