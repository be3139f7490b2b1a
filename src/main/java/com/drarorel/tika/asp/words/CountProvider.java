package com.drarorel.tika.asp.words;

/**
 * Pairs a hasMore check with an int count.
 */
interface CountProvider
{
    boolean hasMore();

    int getCount();
}
