/*
 * Declares formatting a font spec into a string, given an array of font info.
 */
package tika.words.internal;

public interface Formatter2 {
    String format(FontSpec element, FontInfo2[] context);
}
