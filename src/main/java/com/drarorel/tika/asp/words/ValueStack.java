/*
 * Last-in, first-out store of Value objects. Popping an empty stack returns
 * ErrorValue.syntaxError() instead of throwing, so running out of operands yields an error value.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.ObjectStack;

final class ValueStack {
    final void push(Value v) {
        stack.push(v);
    }

    final Value pop() {
        if (stack.size() == 0)
            return ErrorValue.syntaxError();
        return stack.pop();
    }

    final int getCount() {
        return stack.size();
    }

    private ObjectStack<Value> stack = new ObjectStack<Value>();
}
