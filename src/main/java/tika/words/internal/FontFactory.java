/*
 * Declares font creation by family and style, loading by PostScript name, and derivation at a
 * point size.
 */
package tika.words.internal;

public interface FontFactory {
    FontInfo createFont(String family, int style);

    FontInfo loadFont(String postScriptId, int flags) throws Exception;

    FontInfo deriveFont(FontInfo style, int sizePoints, boolean selected);
}
