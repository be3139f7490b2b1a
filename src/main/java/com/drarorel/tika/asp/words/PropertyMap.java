/*
 * Stores property values by int key and resolves lookups through a chain: a fallback list, then
 * its own map, then the parent ListNode's list, which may resolve further up. Setters and removals
 * touch only the own map. clone2 gives the clone its own map and a parent copy from getNextNode,
 * which for a StyleRef clones that parent's list in turn, while the fallback stays shared.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IdMap2;

class PropertyMap implements NodeArrayList, Cloneable {

	// Looks the key up in the fallback list first, then in the own values, then in the parent's list.
	@Override
	public final Object getItem(int key) {
		Object value = null;
		if (this.fallback != null) {
			// For a PropertyMap fallback, getRawItem returns only its own values, not what it
			// would inherit from its own fallback or parent.
			value = this.fallback.getRawItem(key);
		}

		if (value == null && (value = this.values.get(key)) == null) {
			if (this.parent != null) {
				NodeArrayList parentList;
				if ((parentList = this.parent.getList()) != null) {
					value = parentList.getItem(key);
				}
			}
		}

		return value;
	}

	@Override
	public final void remove(int key) {
		this.values.remove(key);
	}

	@Override
	public final void clearAll() {
		this.values.clear();
	}

	@Override
	public final Object getRawItem(int key) {
		return this.values.get(key);
	}

	@Override
	public final boolean hasItem(int key) {
		return this.values.containsKey(key);
	}

	@Override
	public final void setItem(int key, Object value) {
		if (value != null) {
			// A null is never stored: it removes an existing key instead, so null from the map
			// means the key is absent.
			this.values.set(key, value);
		} else if (this.values.containsKey(key)) {
			this.remove(key);
		}
	}

	@Override
	public final NodeArrayList clone2() {
		PropertyMap clone = (PropertyMap)memberwiseClone();
		clone.values = new IdMap2<>(this.values);
		if (this.parent != null) {
			clone.parent = this.parent.getNextNode();
		}
		return clone;
	}

	// Returns true if any stored value, apart from the keys in codes, differs from the one in parentList
	// (or in the parent's list when parentList is null).
	@Override
	public final boolean removeIndices(int[] codes, NodeArrayList parentList) {
		if (this.values.getCount() == 0 && (this.fallback == null || this.fallback.getCount() == 0)) {
			return false;
		}

		// With no list to compare against, any stored value counts as a difference.
		if (parentList == null && (this.parent == null || this.parent.getList() == null)) {
			return true;
		}

		if (parentList == null) {
			parentList = this.parent.getList();
		}

		IdMap2.GlyphCursor enumerator = this.values.cursor();
		// Only keys in the own map are checked, and getItem lets a fallback value for the same key
		// win; for example, own values {5: a, 7: b}, codes {5} and a parent list giving b for 7
		// return false.
		while (enumerator.moveNext()) {
			if (!containsCode(codes, enumerator.getKey())) {
				Object value;
				if ((value = this.getItem(enumerator.getKey())) != null
						&& !value.equals(parentList.getItem(enumerator.getKey()))) {
					return true;
				}
			}
		}

		return false;
	}

	private static boolean containsCode(int[] codes, int code) {
		// A null array excludes no keys.
		if (codes == null) {
			return false;
		}

		for (int element : codes) {
			if (element == code) {
				return true;
			}
		}

		return false;
	}

	@Override
	public final ListNode getHead() {
		return this.parent;
	}

	@Override
	public final void setHead(ListNode value) {
		this.parent = value;
	}

	private ListNode parent;

	@Override
	public final NodeArrayList getNext() {
		return this.fallback;
	}

	@Override
	public final void setNext(NodeArrayList value) {
		this.fallback = value;
	}

	private NodeArrayList fallback;

	@Override
	public final int getCount() {
		return this.values.getCount();
	}

	private IdMap2<Object> values = new IdMap2<>();

	private Object memberwiseClone() {
		try {
			return clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

}
