/*
 * Declares a lookup that returns a Formula for a style identifier string.
 */
package tika.words;

interface StyleLookup2 {
    Formula findStyle(String styleId);
}
