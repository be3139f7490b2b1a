package com.drarorel.tika.asp.words.internal;

/**
 * Collects the tables of a font file being built (a subset or a copy of a font) and writes the
 * file: the offset table with the sfnt version, the table records, then the table data.
 */
interface Storage
{
    /**
     * The sfnt version written into the offset table, such as 0x00010000 for TrueType outlines.
     */
    void setVersion(int version);

    /**
     * Adds the data of the table with the four-character tag.
     */
    void add(String tag, byte[] data);

    /**
     * The whole font file.
     */
    byte[] toBytes() throws Exception;

    /**
     * Writes the whole font file to stream from its current position.
     */
    void writeTo(InputSource stream) throws Exception;
}
