/*
 * Immutable value object: the constructor stores a header flag and three separator characters, and
 * the getters return them unchanged.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * The settings a CSV data reader parses with: whether the first row holds the column names, and
 * the characters that separate values, quote values and start comment lines. Fixed once built.
 */
public final class EcPointOps {
    /**
     * No checks are made, so the three characters may even be equal.
     */
    public EcPointOps(boolean hasHeaders, char delimiter, char quoteChar, char commentChar) {
        this.hasHeaders = hasHeaders;
        this.delimiter = delimiter;
        this.quoteChar = quoteChar;
        this.commentChar = commentChar;
    }

    /** True when the first row holds the column names. */
    public boolean hasHeaders() {
        return hasHeaders;
    }

    /** The character between two values of a row. */
    public char getDelimiter() {
        return delimiter;
    }

    /** The character that encloses a value holding delimiters, quotes or line breaks. */
    public char getQuoteChar() {
        return quoteChar;
    }

    /** The character that starts a line to skip. */
    public char getCommentChar() {
        return commentChar;
    }

    /**
     * All fields are final, so once built the settings can be handed to several readers without
     * any of them changing it.
     */
    private final boolean hasHeaders;
    private final char delimiter;
    private final char quoteChar;
    private final char commentChar;
}
