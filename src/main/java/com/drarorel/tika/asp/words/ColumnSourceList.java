/*
 * Keeps the floaters of one page or table cell in insertion order and finds them by their key
 * object. Lookups purge entries whose start left the tree, and addOrMerge adds only keys not yet
 * present. removeUpTo walks back from the end to a given key, refreshing and dirtying each removed
 * floater so it can be placed again. findWrapping and removeHidden pick out floaters whose start
 * has a story but which have no shape yet.
 */
package com.drarorel.tika.asp.words;


import java.util.ArrayList;
import java.util.Iterator;

/**
 * Ordered list of ColumnSource entries. Keys are matched by reference (==), never by equals.
 */
final class ColumnSourceList implements Iterable<ColumnSource> {
	@Override
	public final Iterator<ColumnSource> iterator() {
		return items.iterator();
	}

	/**
	 * Returns null for null input. Otherwise returns a new list without null, deleted or hidden
	 * entries.
	 */
	static Iterable<ColumnSource> filterValid(Iterable<ColumnSource> items) {
		if (items == null) {
			return null;
		}
		// A new list is built and the order of the input is kept.
		ArrayList<ColumnSource> result = new ArrayList<>();
		for (ColumnSource item : items) {
			if (item == null || item.isDeleted() || item.isHidden()) {
				continue;
			}
			com.drarorel.tika.asp.words.internal.NodeUtils.addItem(result, item);
		}
		return result;
	}

	final ColumnSource findByKey(Object key) {
		if (key == null) {
			return null;
		}
		// Deleted entries are purged first, so every lookup can shrink the list.
		this.removeInvalid();
		for (ColumnSource item : items) {
			if (key == item.getKey()) {
				return item;
			}
		}
		return null;
	}

	final int getCount() {
		return items.size();
	}

	final void addOrMerge(ColumnSource item) throws Exception {
		if (item == null) {
			return;
		}
		// When an entry with the same key exists, the new item is not added. A shape comparison
		// against the existing entry runs only when both have shapes.
		ColumnSource current = this.findByKey(item.getKey());
		// When the key is already present, the stored entry stays and the new item is not put in
		// the list.
		if (current == null) {
			com.drarorel.tika.asp.words.internal.NodeUtils.addItem(items, item);
			current = item;
		}
		// discarded trace arguments
		Object[] traceArgs = {item, (current != item) ? " again" : ""};
		if (current != item && item.hasShape() && current.hasShape()) {
			current.getShape().sameShape(item.getShape());
		}
	}

	final boolean removeUpTo(Object key, SpanCollector calculator) throws Exception {
		return this.removeUpToImpl(key, calculator, true);
	}

	final boolean removeWithRecalc(Object key, SpanCollector calculator) throws Exception {
		calculator.getOwner();
		return this.removeUpToImpl(key, calculator, false);
	}

	/**
	 * Removes entries from the end back to and including the anchor's entry. Returns false,
	 * removing nothing, when the key is absent. With preserveHidden every removed entry's start is
	 * processed; otherwise only shown entries are.
	 */
	private boolean removeUpToImpl(Object key, SpanCollector calculator,
		boolean preserveHidden) throws Exception {
		// The anchor lookup purges deleted entries first, so the loop below starts with only
		// entries whose start is still in the tree.
		ColumnSource anchor = this.findByKey(key);
		if (anchor == null) {
			return false;
		}
		// Example: for entries A, B, C, D and key B, the loop removes D, then C, then B, and
		// leaves A. Each removed entry is marked dirty, so its next recalc lays it out again.
		for (int index = items.size() - 1; index >= 0; index--) {
			ColumnSource item = this.get(index);
			if (!item.isDeleted() && item.hasShape()) {
				// Only placed entries are refreshed through the calculator, and this happens
				// before they are removed.
				calculator.refreshItem(item, true);
			}
			item.markDirty();
			boolean isShown = preserveHidden || item.hasShape();
			if (isShown) {
				item.getStart().process(3);
			}
			// discarded trace argument
			(new Object[1])[0] = item;
			items.remove(index);
			if (item.getKey() == key) {
				break;
			}
		}
		return true;
	}

	/**
	 * Removes only the first entry with that key, and does nothing when none matches. Unlike
	 * findByKey, it does not purge deleted entries.
	 */
	final void removeByKey(Object key) {
		for (int index = 0; index < items.size(); index++) {
			if (key == items.get(index).getKey()) {
				// discarded trace argument
				(new Object[1])[0] = items.get(index);
				items.remove(index);
				break;
			}
		}
	}

	private void removeInvalid() {
		// The backward walk keeps removals from shifting indices not yet visited.
		for (int index = items.size() - 1; index >= 0; index--) {
			ColumnSource item = this.get(index);
			if (item.isDeleted()) {
				// discarded trace argument
				(new Object[1])[0] = item;
				items.remove(index);
			}
		}
	}

	final ColumnSource get(int slot) {
		return items.get(slot);
	}

	final int indexOfNode(ElementNode node) {
		int index;
		DocumentPart host = null;
		// Each entry's chain is walked back only as far as the previous entry's top node, so no
		// node is scanned twice. Returns the list size when the node is not found.
		for (index = 0; index < items.size(); index++) {
			ColumnSource current = items.get(index);
			DocumentPart topHost = current.getStart();
			topHost.getWrapper();
			// For a drawing object, the walk starts one level up, at the start's container, rather
			// than at the start itself.
			if (current.getShapeType() == 25604) {
				topHost = topHost.getContainer();
			}
			// Example: with entries whose top nodes are T0 and T1, a node met while walking back
			// from T1 before reaching T0 gives index 1.
			for (DocumentPart working = topHost; working != null && working != host;
				working = working.getPrevSibling()) {
				if (working == node) {
					return index;
				}
			}
			host = topHost;
		}
		return index;
	}

	/**
	 * Keeps only the entries findWrapping would return: start has a story and the entry is not
	 * shown. Returns how many were dropped.
	 */
	final int removeHidden() {
		int removedCount = 0;
		for (int index = items.size() - 1; index >= 0; index--) {
			ColumnSource item = this.get(index);
			// After this, every remaining entry meets the findWrapping test, so findWrapping
			// returns the first one left.
			if (!item.getStart().hasStory() || item.hasShape()) {
				items.remove(index);
				removedCount++;
			}
		}
		return removedCount;
	}

	final boolean hasWrapping() {
		return this.findWrapping() != null;
	}

	final ColumnSource findWrapping() {
		for (ColumnSource item : items) {
			if (item.getStart().hasStory() && !item.hasShape()) {
				return item;
			}
		}
		return null;
	}

	final void resetSameParent(ColumnSource anchor) {
		boolean updated = false;
		// Entries before the first one that shares the anchor's start keep their state, and the
		// anchor itself is marked when it is in the list.
		for (ColumnSource item : items) {
			// The flag is sticky: once an entry shares the anchor's start, every later entry is
			// marked dirty too.
			updated |= item.getStart() == anchor.getStart();
			if (updated) {
				item.markDirty();
			}
		}
	}

	final void clear() {
		items.clear();
	}

	/**
	 * Insertion order matters: removeUpTo cuts from the end, and indexOfNode stops each walk at
	 * the previous entry's top node.
	 */
	private ArrayList<ColumnSource> items = new ArrayList<>();
}
