/*
 * Supplies run and paragraph property collections, and each fetch may throw.
 */
package com.drarorel.tika.asp.words;

interface ListFormatProvider {
    RunAttrCollection getRunProperties() throws Exception;

    ParagraphAttrCollection getParagraphProperties() throws Exception;
}
