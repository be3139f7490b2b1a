/*
 * Declares measuring the width and height of a glyph slice.
 */
package tika.words.internal;

public interface Measurer {
    double measureWidth(GlyphSlice region) throws Exception;

    double measureHeight(GlyphSlice region) throws Exception;
}
