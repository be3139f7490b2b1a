/*
 * A single-method interface, so any colour mapping can be supplied as a lambda or a method
 * reference.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Maps one colour to another; fills and shapes pass each of their colours through it.
 */
public interface Transformer {

    Color2 transform(Color2 color);
}
