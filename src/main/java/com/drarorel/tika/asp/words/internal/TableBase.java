package com.drarorel.tika.asp.words.internal;

/**
 * A table of a TrueType/OpenType font that is read from the font and written back in the sfnt
 * byte layout (big-endian).
 */
abstract class TableBase
{
    /**
     * Writes the table's fields in the order the sfnt format stores them.
     */
    abstract void write(BigEndianWriter writer) throws Exception;
}
