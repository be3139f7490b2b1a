/*
 * Declares a character and token cursor: moveNext advances, classifying queries test the current
 * character, and the cursor reports token text, value, line and column.
 */
package tika.words.internal;

public interface Tokenizer {
    boolean moveNext();

    char currentChar();

    TokenSource currentToken();

    TokenSource nextToken();

    TokenSource peekToken();

    boolean isEndOfInput();

    boolean isWhitespace();

    boolean isDigit();

    boolean isLetter();

    boolean isQuote();

    boolean isEscape();

    String getTokenText();

    int getLine();

    int getColumn();

    Object getValue();

    boolean isSkipped();
}
