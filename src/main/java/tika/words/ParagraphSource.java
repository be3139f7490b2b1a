/*
 * Exposes a single getter that returns the default style as a Fill2.
 */
package tika.words;

interface ParagraphSource {
    Fill2 getDefaultStyle();
}
