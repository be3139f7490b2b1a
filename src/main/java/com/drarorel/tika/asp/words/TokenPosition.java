/*
 * CssLexer.currentPosition builds this from the lexer's current line and column counters.
 */
package com.drarorel.tika.asp.words;

final class TokenPosition {
   TokenPosition(int line, int column) {
   }
}
