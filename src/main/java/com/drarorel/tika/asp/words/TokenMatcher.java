/*
 * Base for lexer matchers: match returns a token found at the given position, or null so that
 * CssLexer tries the next matcher.
 */
package com.drarorel.tika.asp.words;

abstract class TokenMatcher {
   private int type;

   protected TokenMatcher(int type) {
      this.type = type;
   }

   abstract Token match(String input, int position);

   final int getType() {
      return this.type;
   }
}
