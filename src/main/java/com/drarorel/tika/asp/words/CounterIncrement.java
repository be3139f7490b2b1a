/*
 * A counter operation that, when replayed against a CounterScope, passes its stored counter name
 * and amount to the scope's increment method.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

import com.drarorel.tika.asp.words.internal.StringUtil2;

final class CounterIncrement extends CounterOperation {
    private String _name;
    private int _value;

    CounterIncrement(String name, int value) {
        super();
        MessageFormatter.checkNotNull(name);
        _name = name;
        _value = value;
    }

    @Override
    void apply(CounterScope scope) {
        scope.increment(_name, _value);
    }

}
