package com.drarorel.tika.asp.words;

/**
 * Loads one entry of an indexed stream from the reader, between its start and end offsets. This
 * may throw.
 */
interface CellWriter
{
    void load(com.drarorel.tika.asp.words.internal.BinaryReader reader, int offset, int length) throws Exception;
}
