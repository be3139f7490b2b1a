/*
 * Adds to ValueHolder one evaluation call whose checked exceptions callers must catch or declare.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * A template expression node that can be evaluated. Unlike the getters inherited from
 * ValueHolder, evaluateValue may throw.
 */
interface EvaluableNode extends ValueHolder {
    Object evaluateValue() throws Exception;
}
