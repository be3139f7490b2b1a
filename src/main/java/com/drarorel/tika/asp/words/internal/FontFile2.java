/*
 * Source of raw font data: its length, its path and a stream that reads it.
 */
package com.drarorel.tika.asp.words.internal;

public interface FontFile2 {
    int getSize();

    /**
     * Only openStream throws; size and path reads do not.
     */
    InputSource openStream() throws Exception;

    String getFilePath();
}
