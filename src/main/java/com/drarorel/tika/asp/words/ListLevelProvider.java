package com.drarorel.tika.asp.words;

/**
 * Supplies run properties only, and the getter may throw.
 */
interface ListLevelProvider
{
    RunProperties2 getRunProperties() throws Exception;
}
