/*
 * Tells whether a character is barred from file names: anything below the space, plus the nine
 * reserved characters in INVALID_NAME_CHARS.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * Character tests for names written to the file system.
 */
public final class CharUtils {
    private CharUtils() {
    }

    /**
     * True for a character that may not stand in a file name: a control character or one of
     * \ / : * ? " &lt; &gt; |.
     */
    public static boolean isInvalidNameChar(char ch) {
        return ch < ' ' || INVALID_NAME_CHARS.indexOf(ch) >= 0;
    }

    private static final String INVALID_NAME_CHARS = "\\/:*?\"<>|";
}
