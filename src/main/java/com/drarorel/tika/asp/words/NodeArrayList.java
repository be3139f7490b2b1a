/*
 * Declares an int-indexed list: get, raw get, presence test, set and remove, plus clearAll and a
 * count. It also exposes a ListNode head, a link to a next NodeArrayList so lists can chain,
 * clone2, and removeIndices, which takes an index array and a target list and returns a boolean.
 */
package com.drarorel.tika.asp.words;

interface NodeArrayList {
	Object getItem(int index);

	Object getRawItem(int index);

	boolean hasItem(int index);

	void setItem(int index, Object value);

	void remove(int index);

	void clearAll();

	ListNode getHead();

	void setHead(ListNode head);

	void setNext(NodeArrayList next);

	NodeArrayList getNext();

	NodeArrayList clone2();

	boolean removeIndices(int[] indices, NodeArrayList target);

	int getCount();
}
