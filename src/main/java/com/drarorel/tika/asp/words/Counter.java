/*
 * Holds one int counter value; add sums in long and clamps the result to the int range rather than
 * letting it wrap.
 */
package com.drarorel.tika.asp.words;

final class Counter {
    Counter(int initialValue) {
        _value = initialValue;
    }

    final void add(int value) {
        // Widening to long keeps the sum exact; for example, Integer.MAX_VALUE - 1 plus 5 becomes
        // Integer.MAX_VALUE, not a negative wrapped value.
        long newValue = (long) _value + value;
        if (newValue > Integer.MAX_VALUE)
            newValue = Integer.MAX_VALUE;

        if (newValue < Integer.MIN_VALUE)
            newValue = Integer.MIN_VALUE;

        _value = (int)newValue;
    }

    final int getValue() {
        return _value;
    }

    private int _value;
}
