/*
 * Declares reading a next token, peeking and reading a raw value.
 */
package tika.words.internal;

public interface TokenSource {
    FontStyle nextToken() throws Exception;

    ShapeFormat peekToken();

    Object readValue() throws Exception;

}
