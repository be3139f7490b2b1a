package tika.words;

/**
 * Specifies a set of pages in a document.
 */
public final class PageSet
{
	private PageSelection pageSetSpec;

	public static PageSet getAll()
	{
		// The open-ended range (0, MAX_VALUE) is resolved against the actual page count later, so
		// one set covers documents of any length.
		return new PageSet(0,
				new PageRange[] { new PageRange(0, Integer.MAX_VALUE) });
	}

	/**
	 * Parity 1 selects even pages from the same open-ended range.
	 */
	public static PageSet getEven()
	{
		return new PageSet(1,
				new PageRange[] { new PageRange(0, Integer.MAX_VALUE) });
	}

	public static PageSet getOdd()
	{
		return new PageSet(2,
				new PageRange[] { new PageRange(0, Integer.MAX_VALUE) });
	}

	/**
	 * Creates a new instance of the PageSet structure and initializes it to
	 * include a single page.
	 */
	public PageSet(int page)
	{
		pageSetSpec = new PageListSelection(page);
	}

	/**
	 * Creates a new instance of the PageSet structure and initializes it to
	 * include the given pages.
	 */
	public PageSet(int... pages)
	{
		pageSetSpec = new PageListSelection(pages);
	}

	public PageSet(PageRange... ranges)
	{
		this(0, ranges);
	}

	// parity: 0 for all pages, 1 for even pages, 2 for odd pages
	private PageSet(int parity, PageRange... ranges)
	{
		pageSetSpec = new PageRangeSelection(parity, ranges);
	}

	final PageSelection getPageSetSpec()
	{
		return pageSetSpec;
	}
}
