/*
 * Passes SymbolFont.LOWER, character 46 (the period) and 4 to LetterListMarker.
 */
package com.drarorel.tika.asp.words;

final class LowerLetterPeriodMarker extends LetterListMarker {
   /**
    * List marker '.' after a lower-case letter.
    */
   LowerLetterPeriodMarker() {
      super(SymbolFont.LOWER, (char)46, 4);
   }
}
