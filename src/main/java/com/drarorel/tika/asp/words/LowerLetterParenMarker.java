/*
 * Fixes the letter marker arguments: SymbolFont.LOWER, a ')' suffix and 4.
 */
package com.drarorel.tika.asp.words;

final class LowerLetterParenMarker extends LetterListMarker {
   /**
    * List marker ')' after a lower-case letter.
    */
   LowerLetterParenMarker() {
      super(SymbolFont.LOWER, ')', 4);
   }
}
