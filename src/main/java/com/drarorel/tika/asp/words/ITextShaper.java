/*
 * Shapes paragraph strings into a two-dimensional Cluster array; also a BitSource.
 */
package com.drarorel.tika.asp.words;

public interface ITextShaper extends com.drarorel.tika.asp.words.internal.BitSource {
    Cluster[][] shapeText(String[] paragraphs, int scriptId, int options, int... features);
}
