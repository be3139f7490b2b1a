/*
 * Declares a character supplier returning arrays and reporting whether input remains.
 */
package tika.words.internal;

public interface CharSource {
    char[] getChars();

    boolean hasMore();

    boolean isAtEnd();
}
