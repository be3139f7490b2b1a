package tika.words;

import tika.words.internal.Glyph2;

/**
 * Converts a shape context into specific content.
 */
interface Converter
{
    /**
     * Has a single abstract method, so a lambda can implement it; may throw checked exceptions.
     */
    Glyph2 convert(ShapeContext p0) throws Exception;
}
