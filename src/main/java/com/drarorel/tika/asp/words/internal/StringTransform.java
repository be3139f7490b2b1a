/*
 * A single-method contract that maps an input string to a result string.
 */
package com.drarorel.tika.asp.words.internal;

public interface StringTransform
{
    String apply(String input);
}
