/*
 * Adds nothing to StyleEntry beyond a distinct type.
 */
package tika.words;

class TextStyle extends StyleEntry {
}
