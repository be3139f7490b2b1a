/*
 * Base for selections that build a page iterator for a given page count; count tallies its
 * entries.
 */
package tika.words;

import java.util.Iterator;

abstract class PageSelection {
	final int count(int pageCount) {
		int total = 0;
		for (Integer page : pageIterator(pageCount)) {
			page.intValue();
			total++;
		}
		return total;
	}

	/** Advances to the first selected page and returns it. */
	final int first(int pageCount) {
		Iterator iterator;
		(iterator = pageIterator(pageCount)).hasNext();
		return (Integer) iterator.next();
	}

	public abstract AbstractPageIterator pageIterator(int pageCount);
}
