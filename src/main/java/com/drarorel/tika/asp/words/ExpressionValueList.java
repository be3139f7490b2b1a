/*
 * Holds Value items. Its FlatIterator descends into ListValue items, so callers see one flat
 * sequence. FlatIterator keeps an index into its own list and, while inside a nested list, a child
 * FlatIterator over that list's items. hasNext moves the index or the child forward, and next
 * reads the item they point at.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.NodeUtils;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Iteration flattens nested ListValue items at any depth; get and getCount see only top-level
 * items. Example: [a, [b, c], [], d] iterates a, b, c, d.
 */
final class ExpressionValueList implements Iterable<Value>
{
    final void add(Value v) {
        NodeUtils.add(items, v);
    }

    @Override
    public final Iterator<Value> iterator() {
        return new FlatIterator(this);
    }

    /**
     * The index counts top-level items only, so a nested list is one item here; an index outside
     * the list makes ArrayList.get throw IndexOutOfBoundsException.
     */
    final Value get(int index) {
        if (index >= 0)
            items.size();
        return items.get(index);
    }

    final int getCount() {
        return items.size();
    }

    /**
     * hasNext does the advancing; next only returns the current item. Call hasNext before every
     * next, or the same item comes back twice.
     */
    static final class FlatIterator implements Iterator
    {
        FlatIterator(ExpressionValueList vlist) {
            list = vlist;
        }

        /**
         * Example [a, [b], d]: the first call moves to a; the next opens a child over [b] and
         * stops on b; the next finds the child done, drops it and moves to d; the last reaches the
         * count and returns false.
         */
        @Override
        public final boolean hasNext() {
            if (hasCurrentIterator()) {
                if (currentIterator.hasNext())
                    return true;
                currentIterator = null;
            }

            // The index starts at -1, so the first call moves to item 0.
            index++;

            for (;;) {
                if (index != list.getCount()) {
                    // nested lists are flattened into the iteration
                    if (current().getType() == 7) {
                        // The child is itself a FlatIterator, so lists nested deeper still are
                        // flattened by the same code.
                        currentIterator = (FlatIterator)((ListValue)current()).getItems().
                            iterator();

                        // An empty nested list is skipped and the scan moves on to the next item.
                        if (currentIterator.hasNext())
                            return true;

                        currentIterator = null;
                        ++index;
                        continue;
                    }

                    return true;
                }

                break;
            }

            return false;
        }

        private boolean hasCurrentIterator() {
            if (currentIterator != null)
                return true;
            return false;
        }

        private Value current() {
            if (hasCurrentIterator())
                return currentIterator.current();
            return list.get(index);
        }

        @Override
        public final void remove() {
            throw new UnsupportedOperationException();
        }

        @Override
        public final Object next() {
            return current();
        }

        private ExpressionValueList list;
        private int index = -1;
        /**
         * Non-null only while the current item is a nested list that still has items left.
         */
        private FlatIterator currentIterator;
    }

    private ArrayList<Value> items = new ArrayList<Value>();

    ExpressionValueList() { }
}
