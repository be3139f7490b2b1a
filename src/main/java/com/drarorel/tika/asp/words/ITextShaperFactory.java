/*
 * Supplies ITextShaper instances by family and style, or from raw font data.
 */
package com.drarorel.tika.asp.words;

public interface ITextShaperFactory {
    ITextShaper getTextShaper(String family, int style);
    ITextShaper getTextShaper(String family, byte[] fontData, int faceIndex);
}
