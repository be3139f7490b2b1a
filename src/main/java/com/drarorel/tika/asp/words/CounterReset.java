/*
 * A counter operation that CounterSpec builds from counter-reset entries; applying it passes the
 * stored name and initial value to CounterScope.reset.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

import com.drarorel.tika.asp.words.internal.StringUtil2;

final class CounterReset extends CounterOperation {
    private String _name;
    private int _initialValue;

    CounterReset(String name, int initialValue) {
        super();
        MessageFormatter.checkNotNull(name);
        _name = name;
        _initialValue = initialValue;
    }

    @Override
    void apply(CounterScope scope) {
        scope.reset(_name, _initialValue);
    }

}
