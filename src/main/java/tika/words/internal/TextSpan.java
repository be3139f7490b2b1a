/*
 * Declares an iterable run of CharNode objects with indexing, search, replacement, slicing and
 * conversion to a string.
 */
package tika.words.internal;

public interface TextSpan extends Iterable<CharNode> {
    int getLength();
    CharNode charAt(int index);
    int indexOf(String text);
    TextSpan replaceSpan(String from, String replacement);
    TextSpan subSpan(int start, int end);
    String toText();
}
