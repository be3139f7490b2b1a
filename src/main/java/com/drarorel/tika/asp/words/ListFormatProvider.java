package com.drarorel.tika.asp.words;

/**
 * Supplies run and paragraph properties. Both getters may throw.
 */
interface ListFormatProvider {
    PropertyCollection2 getRunProperties() throws Exception;

    ParagraphProperties2 getParagraphProperties() throws Exception;
}
