/*
 * One callback, onStart, with no arguments and no result.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Something that is told when the shape that holds it has finished building (see
 * CachedShape.finishChildren).
 */
interface Lifecycle
{
    void onStart();
}
