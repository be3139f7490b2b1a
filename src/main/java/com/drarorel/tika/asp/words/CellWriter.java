package com.drarorel.tika.asp.words;

/**
 * Writes one cell from the reader at the given offset and length. This may throw.
 */
interface CellWriter
{
    void writeCell(com.drarorel.tika.asp.words.internal.BinaryReader reader, int offset, int length) throws Exception;
}
