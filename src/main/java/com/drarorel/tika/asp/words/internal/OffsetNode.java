/*
 * A singly linked list node holding one long offset and a link to the next node.
 */
package com.drarorel.tika.asp.words.internal;

final class OffsetNode
{
    OffsetNode(final long offset, final OffsetNode next)
    {
        this.offset = offset;
        this.next = next;
    }

    long offset;

    OffsetNode next;
}
