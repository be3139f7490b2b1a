package com.drarorel.tika.asp.words;

/**
 * Where the picture of a shape is kept: its embedded bytes and the name of the file it links to.
 */
interface InputSourceAccessor
{
    String getSourceFullName();

    void setSourceFullName(String value);

    /**
     * A copy of the embedded bytes, or null when there are none.
     */
    byte[] getImageBytes();

    /**
     * Stores the bytes; null or empty bytes remove the embedded picture.
     */
    void setImageBytes(byte[] value);

    boolean hasImageBytes();
}
