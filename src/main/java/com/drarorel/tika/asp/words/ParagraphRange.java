/*
 * Describes a run range inside one paragraph: start and end run indexes plus direction and
 * inclusive flags, never changed after construction.
 */
package com.drarorel.tika.asp.words;

final class ParagraphRange
{
	private ParagraphRange(Paragraph paragraph, int startIndex, int endIndex, boolean isForward, boolean isInclusive)
	{
		this.paragraph = paragraph;
		this.startIndex = startIndex;
		this.endIndex = endIndex;
		this.forward = isForward;
		this.inclusive = isInclusive;
	}

	/**
	 * Unless fastCreate is true, a negative start or end index yields null instead of a range;
	 * with fastCreate the indexes are stored unchecked.
	 */
	static ParagraphRange create(
		Paragraph paragraph, int startInd, int endInd, boolean isForward, boolean isInclusive, boolean fastCreate)
	{
		if (!fastCreate && !isValidRange(startInd, endInd))
			return null;

		return new ParagraphRange(paragraph, startInd, endInd, isForward, isInclusive);
	}

	/**
	 * A paragraph with runs spans 0 to count-1, for example 0..3 for four runs; with no runs the
	 * range is -1..0, which isValid reports as invalid.
	 */
	static ParagraphRange createForParagraph(Paragraph paragraph, boolean forward)
	{
		boolean hasRun = paragraph.getRuns().getCount() != 0;
		return new ParagraphRange(paragraph, (hasRun ? 0 : -1), 
			(hasRun ? paragraph.getRuns().getCount() - 1 : 0), forward, false);
	}

	/**
	 * Rejects only negative indexes; it does not compare start with end or with the run count.
	 */
	private static boolean isValidRange(int startRun, int endRun)
	{
		return startRun >= 0 && endRun >= 0;
	}

	final Paragraph getParagraph() { return paragraph; }
	private Paragraph paragraph;

	final int getStartIndex() { return startIndex; }
	private int startIndex;

	final int getEndIndex() { return endIndex; }
	private int endIndex;

	final boolean isForward() { return forward; }
	private boolean forward;

	final boolean isInclusive() { return inclusive; }
	private boolean inclusive;

	final boolean isValid()
	{
		return isValidRange(this.startIndex, this.endIndex);
	}
}
