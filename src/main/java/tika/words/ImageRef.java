/*
 * Plain holder for a label, a kind, a list of items and a source string.
 */
package tika.words;

final class ImageRef
{
    String label;
    String kind;
    String[] items;
    String source;
}
