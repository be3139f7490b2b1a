/*
 * Holds a paragraph, a start and end run index, and two flags, none of which change after
 * construction. Instances come only from the two static factories because the constructor is
 * private. create returns null for a negative index unless isAdjacent is true, and forParagraph
 * spans every run.
 */
package tika.words;

/** Provides operations for specifying a start and end run inside a paragraph.
 */
final class RunRange
{
	static RunRange create(Paragraph paragraph, int startRun, int endRun, boolean clearFromStart,
		boolean includeBullet, boolean isAdjacent)
	{
		// Unless isAdjacent is set, an invalid range yields null.
		if (!isAdjacent && !isValidRange(startRun, endRun))
			return null;
		else
			return new RunRange(paragraph, startRun, endRun, clearFromStart, includeBullet);
	}

	static RunRange forParagraph(Paragraph paragraph, boolean lookForward)
	{
		boolean hasRuns = paragraph.getRuns().getCount() != 0;
		// With 3 runs this gives start 0 and end 2. With no runs it gives start -1 and end 0,
		// which isValid then reports as invalid.
		return new RunRange(paragraph, hasRuns ? 0 : -1,
			hasRuns ? paragraph.getRuns().getCount() - 1 : 0, lookForward, false);
	}

	private static boolean isValidRange(int startRun, int endRun)
	{
		// Only negative indices are rejected, so a start greater than the end still passes.
		if (startRun < 0 || endRun < 0)
			return false;
		else
			return true;
	}

	private RunRange(Paragraph paragraph, int startRun, int endRun, boolean lookForward, boolean includeBullet)
	{
		this.paragraph = paragraph;
		start = startRun;
		end = endRun;
		isForward = lookForward;
		isIncluded = includeBullet;
	}

	final Paragraph getParagraph()
	{
		return paragraph;
	}

	final int getStart()
	{
		return start;
	}

	final int getEnd()
	{
		return end;
	}

	final boolean isForward()
	{
		return isForward;
	}

	final boolean isIncluded()
	{
		return isIncluded;
	}

	final boolean isValid()
	{
		return isValidRange(start, end);
	}

	private Paragraph paragraph;
	private int start;
	private int end;
	private boolean isForward;
	private boolean isIncluded;
}
