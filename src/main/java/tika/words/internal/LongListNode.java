/*
 * Singly linked node holding one long value and the next node, or null.
 */
package tika.words.internal;

final class LongListNode {
    LongListNode(long val, LongListNode nx) {
        value = val;
        next = nx;
    }

    long value;
    LongListNode next;
}
