/*
 * Wraps a NodeArrayList as a ListNode; getNextNode returns a copy of itself whose list is replaced
 * by that list's clone2 result, or stays null when there is none.
 */
package com.drarorel.tika.asp.words;

final class StyleRef implements ListNode, Cloneable {

	StyleRef(NodeArrayList properties) {
		this.properties = properties;
	}

	StyleRef() {
	}

	@Override
	public final NodeArrayList getList() {
		return this.properties;
	}

	@Override
	public final ListNode getNextNode() {
		StyleRef result = (StyleRef)memberwiseClone();
		if (this.properties != null) {
			result.properties = this.properties.clone2();
		}
		return result;
	}

	private NodeArrayList properties;

	private Object memberwiseClone() {
		try {
			return clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

}
