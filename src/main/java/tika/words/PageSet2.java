/*
 * Fixed list of page indices, rejecting negatives and keeping a cloned copy, so later changes by
 * the caller have no effect; duplicates are kept and counted.
 */
package tika.words;

final class PageSet2 extends PageSelection {
	private int[] pages;

	PageSet2(int... pageNumbers) {
		validatePages(pageNumbers);
		this.pages = (int[])pageNumbers.clone();
	}

	private static void validatePages(int[] pageNumbers) {
		for (int i = 0; i < pageNumbers.length; i++) {
			if (pageNumbers[i] < 0) {
				throw new IllegalArgumentException("Negative page index specified.\r\nParameter name: pages");
			}
		}
	}
	
	@Override
	public final AbstractPageIterator pageIterator(int pageCount) {
		return new PageIndexIterator(this.pages, pageCount);
	}
}
