/*
 * Resolves requested page numbers against a page count, then walks them. Integer.MAX_VALUE maps to
 * the last index, so pageCount 5 gives 4; other values at or above pageCount are rejected at
 * construction. hasNext advances the position, so it must run before next or current.
 */
package tika.words;

import java.util.Iterator;

final class PageIndexIterator extends AbstractPageIterator implements Iterator {
	private int[] pageIndices;
	private int position = -1;

	PageIndexIterator(int[] pageNumbers, int pageCount) {
		int lastIndex = pageCount - 1;
		this.pageIndices = new int[pageNumbers.length];
		for (int i = 0; i < pageNumbers.length; i++) {
			int index;
			if ((index = pageNumbers[i]) == Integer.MAX_VALUE) {
				index = lastIndex;
			} else if (index >= pageCount) {
				throw new IllegalArgumentException(
						"Page index exceeds the index of the last page in the document.\r\nParameter name: pageIndex");
			}
			this.pageIndices[i] = index;
		}
	}

	@Override
	public final boolean hasNext() {
		this.position++;
		if (this.position < this.pageIndices.length) {
			return true;
		}
		return false;
	}

	@Override
	public final Integer current() {
		return this.pageIndices[this.position];
	}

	@Override
	public final void remove() {
		throw new UnsupportedOperationException();
	}

	@Override
	public final Object next() {
		return current();
	}
}
