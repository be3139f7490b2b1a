package com.drarorel.tika.asp.words;

/**
 * A property set handed around as a run-properties slot: whether it holds run properties, and
 * how many properties it holds.
 */
interface CountProvider
{
    boolean isRunProperties();

    int getCount();
}
