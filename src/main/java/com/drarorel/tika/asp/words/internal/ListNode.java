/*
 * Singly linked node carrying an int index. The constructor sets both the index and the next link,
 * and clearNext drops the link by setting it to null.
 */
package com.drarorel.tika.asp.words.internal;

final class ListNode
{
    private int index;
    private ListNode next;
    
    ListNode(final int value, final ListNode next)
    {
        this.index = value;
        this.next = next;
    }

    final int getIndex()
    {
        return this.index;
    }

    final ListNode getNext()
    {
        return this.next;
    }

    final void clearNext(final ListNode value)
    {
        this.next = null;
    }
}
