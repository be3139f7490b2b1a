/*
 * First-in, first-out queue of ValueSource nodes; dequeue on an empty queue throws
 * NoSuchElementException from LinkedList.removeFirst.
 */
package tika.words;

import java.util.LinkedList;

final class TokenQueue
{
    final void enqueue(ValueSource value) { items.addLast(value); }
    final ValueSource dequeue() { return (ValueSource)items.removeFirst(); }
    final int getCount() { return items.size(); }

    private LinkedList<ValueSource> items = new LinkedList<ValueSource>();
}
