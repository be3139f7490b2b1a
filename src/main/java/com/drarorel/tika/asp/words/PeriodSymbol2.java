package com.drarorel.tika.asp.words;

final class PeriodSymbol2 extends LetterListMarker {
   /**
    * List marker '.' after a lower-case letter.
    */
   PeriodSymbol2() {
      super(SymbolFont.LOWER, (char)46, 4);
   }
}
