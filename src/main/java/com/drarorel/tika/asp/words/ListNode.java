/*
 * Declares a node that returns its owning NodeArrayList and the next ListNode in sequence.
 */
package com.drarorel.tika.asp.words;

interface ListNode {
	NodeArrayList getList();

	ListNode getNextNode();
}
