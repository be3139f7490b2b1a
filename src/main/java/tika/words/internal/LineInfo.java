/*
 * Declares a line number and a column position.
 */
package tika.words.internal;

interface LineInfo {
    int getLineNumber();

    int getColumn();
}
