/*
 * Keeps a stack of Counter objects, seeded with level + 1 null slots, where one counter may fill
 * several adjacent slots. pushIndex replaces the top two slots with a single new counter,
 * duplicateTop repeats the top counter, and popTop removes one slot. The reading methods create a
 * counter from 0 on demand when the top slot is empty.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IntList2;
import com.drarorel.tika.asp.words.internal.ObjectStack;

final class SelectorPathStack {

    //region Fields

    private ObjectStack<Counter> stack = new ObjectStack<Counter>();

    //endregion


    //region Construction

    SelectorPathStack(int level) {
        for (int i = 0; i < level + 1; i++) {
            stack.push(null);
        }
        stack.size();
    }

    //endregion


    //region API

    final void pushIndex(int index) {
        stack.size();
        stack.pop();
        // For example, with three null slots, pushIndex(3) leaves null plus the same new counter
        // in both top slots.
        Counter ct = new Counter(index);
        if (stack.size() > 0) {
            stack.pop();
            stack.push(ct);
        }

        stack.push(ct);
        stack.size();
    }

    final void setLevel(int level) {
        Counter counter = peekOrCreate();
        counter.add(level);
    }

    final void duplicateTop() {
        stack.size();
        stack.push(stack.peek());
    }

    final void popTop() {
        stack.pop();
        stack.size();
    }

    final int getIndex() {
        Counter counter = peekOrCreate();
        return counter.getValue();
    }

    final int[] getIndices() {
        stack.size();
        IntList2 list = new IntList2();
        Counter last = null;
        for (Counter ct : stack) {
            // Adjacent repeats are the same object, so reference comparison reports each counter
            // once and null slots are skipped.
            if (ct != last) {
                if (ct != null)
                    list.add(ct.getValue());
                last = ct;
            }
        }

        if (list.getCount() > 0) {
            list.reverse();
            return list.toArray();
        } else {
            Counter ct = peekOrCreate();
            return new int[] {ct.getValue()};
        }
    }

    //endregion


    //region Implementation

    private Counter peekOrCreate() {
        stack.size();
        Counter counter = stack.peek();
        // An empty top slot, as on a fresh stack, is replaced through pushIndex(0) before use.
        if (counter == null) {
            pushIndex(0);
            counter = stack.peek();
        }

        return counter;
    }

    //endregion
}
