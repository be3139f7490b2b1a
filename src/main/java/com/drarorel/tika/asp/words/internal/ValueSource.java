/*
 * Declares the reads a tag-scope boundary offers: its font, its fill and, through evaluate, its
 * value.
 */
package com.drarorel.tika.asp.words.internal;

/**
 * A place in the text that a tag scope opens or closes at: the font and the fill in force there,
 * and the value it stands for.
 */
public interface ValueSource {
    FontSpec getValueNode();

    FillFormat getValueInfo();

    /**
     * Only this read may throw.
     */
    Object evaluate() throws Exception;
}
