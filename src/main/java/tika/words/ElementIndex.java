/*
 * Buckets spans by a 1-based bits value and keeps a per-span unit count plus a running total of
 * every count added. Bucket lists are created lazily, so elementsAt returns null for a bits value
 * never used, and countAt sums the shared per-span counts of a bucket's spans.
 */
package tika.words;

import java.util.ArrayList;
import tika.words.internal.CountMap;

final class ElementIndex {

	final void addElement(Span span, int bits, int count) {
		// Only bits 1 to 6 fit the six buckets; other values index out of range.
		int index = bits - 1;
		if (buckets[index] == null)
			buckets[index] = new ArrayList<Span>();
		((ArrayList<Span>) buckets[index]).add(span);
		counts.addCount(span, count);
		total += count;
	}

	/**
	 * Spans never added count as 0 instead of failing.
	 */
	final int countOf(Span span) {
		if (counts.containsKey(span))
			return counts.getCount(span);
		return 0;
	}

	final ArrayList<Span> elementsAt(int bits) {
		int index = bits - 1;
		if ((ArrayList<Span>) buckets[index] != null)
			return (ArrayList<Span>) buckets[index];
		return null;
	}

	final int countAt(int bits) {
		ArrayList<Span> spans;
		if ((spans = elementsAt(bits)) == null)
			return 0;
		int total = 0;
		for (Span el : spans) {
			total += countOf(el);
		}
		return total;
	}

	final int getTotal() {
		return total;
	}

	private Object[] buckets = new Object[6];
	private CountMap<Span> counts = new CountMap<Span>();
	private int total = 0;
}
