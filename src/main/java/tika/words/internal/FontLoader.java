/*
 * Extends FontFactory with a call that returns a sized font from a PostScript name.
 */
package tika.words.internal;

public interface FontLoader extends FontFactory {
    SizedFont createFontWithSize(String postScriptId, float size, int style) throws Exception;
}
