/*
 * Base type for the counter steps that CounterSpec records and later replays against a
 * CounterScope.
 */
package com.drarorel.tika.asp.words;

abstract class CounterOperation {
    abstract void apply(CounterScope scope);
}
