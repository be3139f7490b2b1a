/*
 * Gives read and write access to a shape's picture source, meaning the linked file name and the
 * embedded bytes, with hasImageBytes as a quick test before fetching a copy.
 */
package com.drarorel.tika.asp.words;

/**
 * Where the picture of a shape is kept: its embedded bytes and the name of the file it links to.
 * Implementations may throw: the DrawingML one reads through the shape's fill.
 */
interface InputSourceAccessor
{
    String getSourceFullName() throws Exception;

    void setSourceFullName(String value) throws Exception;

    /**
     * A copy of the embedded bytes, or null when there are none.
     */
    byte[] getImageBytes() throws Exception;

    /**
     * Stores the bytes; null or empty bytes remove the embedded picture.
     */
    void setImageBytes(byte[] value) throws Exception;

    boolean hasImageBytes() throws Exception;
}
