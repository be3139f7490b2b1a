/*
 * Declares a single release call; dispose may throw any Exception on failure.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Something held for a while and released when done with: a lock, a scope, or a resource such as
 * a text shaper. dispose releases it.
 */
public interface BitSource
{
    void dispose() throws Exception;
}
