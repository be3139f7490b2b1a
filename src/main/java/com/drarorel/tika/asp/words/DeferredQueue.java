/*
 * Holds a first-in-first-out queue of chunk and FieldOperation pairs, and later replays each pair
 * by passing it to the handler of its operation.
 */
package com.drarorel.tika.asp.words;

import java.util.LinkedList;

final class DeferredQueue
{
    final void enqueue(Object chunk, FieldOperation entry)
    {
        mPendingChunks.addLast(new Object[] { chunk, entry });
    }

    private void dequeueInto(Object[] buffer)
    {
        Object[] pair = mPendingChunks.removeFirst();
        System.arraycopy(pair, 0, buffer, 0, 2);
    }

    final boolean isEmpty()
    {
        return (mPendingChunks.size() > 0) ? false : true;
    }

    final void flush() throws Exception {
        Object[] buffer = new Object[2];

        // isEmpty is checked again on every pass, so pairs that a handler enqueues during flush
        // are also delivered; if a handler throws, the remaining pairs stay queued.
        while (!isEmpty())
        {
            dequeueInto(buffer);
            Object chunk = buffer[0];
            FieldOperation entry = (FieldOperation)buffer[1];

            entry.getHandler().handleAsyncMessage(chunk, entry);
        }
    }

    private LinkedList<Object[]> mPendingChunks = new LinkedList<Object[]>();
}
