package com.drarorel.tika.asp.words;

final class CloseParenSymbol2 extends LetterListMarker {
   /**
    * List marker ')' after a lower-case letter.
    */
   CloseParenSymbol2() {
      super(SymbolFont.LOWER, ')', 4);
   }
}
