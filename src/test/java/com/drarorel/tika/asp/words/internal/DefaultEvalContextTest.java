/*
 * Calls Math.max through the reflective evaluation context with two Double arguments and expects
 * 2.7, which only the double overload returns without losing the fraction.
 */
package com.drarorel.tika.asp.words.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** Method calls of template expressions, resolved by reflection. */
class DefaultEvalContextTest {
    @Test
    void callsTheOverloadThatKeepsFractionalArguments() throws Exception {
        // Math.max(1.5, 2.7): int, long, float and double overloads take two numbers.
        assertEquals(2.7, new DefaultEvalContext().call(Math.class, "max", new Object[] {1.5, 2.7}));
    }
}
