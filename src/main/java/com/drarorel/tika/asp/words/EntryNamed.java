package com.drarorel.tika.asp.words;

/**
 * Provides an entry name.
 */
interface EntryNamed
{
    /**
     * Declared to throw, so even reading the name needs exception handling.
     */
    String getEntryName() throws Exception;
}
