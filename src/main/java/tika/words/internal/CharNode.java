/*
 * Declares one character within a chain of nodes linked both ways.
 */
package tika.words.internal;

public interface CharNode {
    char getChar();
    CharNode getNext();
    CharNode getPrevious();
}
