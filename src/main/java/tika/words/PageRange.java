/*
 * Holds an inclusive, zero-based pair of page indices and clamps it against a real page count,
 * with Integer.MAX_VALUE serving as an open "to the end" bound.
 */
package tika.words;

public final class PageRange
{
	private int from;
	private int to;

	public PageRange(int from, int to)
	{
		if (from < 0)
			throw new IllegalArgumentException(
					"Page index must be positive.\r\nParameter name: from");
		if (to < from)
			throw new IllegalArgumentException(
					"Index of the last page in range must not be less than the index of the first page.\r\nParameter name: to");

		this.from = from;
		this.to = to;
	}

	final PageRange resolveForPageCount(int pageCount)
	{
		if (pageCount <= 0 || pageCount == Integer.MAX_VALUE)
			throw new IllegalArgumentException(
					"Specified argument was out of the range of valid values.\r\nParameter name: documentPageCount");

		final int lastPageIndex = pageCount - 1;
		int first = from;
		int last = to;

		// A first index of Integer.MAX_VALUE means the last page; for a count of 5 it becomes 4.
		if (first == Integer.MAX_VALUE)
			first = lastPageIndex;

		if (last > lastPageIndex) // range to end
			last = lastPageIndex;

		// Clamping only lowers last, so an oversized first still fails here; e.g. (7, 9) with 5
		// pages clamps last to 4 and then throws.
		if (first > lastPageIndex)
			throw new IllegalStateException(
					"Index of the first page in range must be less than document page count.");
		if (last < first)
			throw new IllegalStateException(
					"Index of the last page in range must not be less than the index of the first page.");

		return new PageRange(first, last);
	}

	final int getFrom()
	{
		return this.from;
	}

	final int getTo()
	{
		return this.to;
	}
}
