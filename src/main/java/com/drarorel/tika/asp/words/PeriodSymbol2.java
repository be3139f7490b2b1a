package com.drarorel.tika.asp.words;

final class PeriodSymbol2 extends LetterListMarker {
   /**
    * List marker that draws '.' in the default symbol font.
    */
   PeriodSymbol2() {
      super(SymbolFont.DEFAULT, (char)46, 4);
   }
}
