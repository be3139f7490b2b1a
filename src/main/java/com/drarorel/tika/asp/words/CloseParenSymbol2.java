package com.drarorel.tika.asp.words;

final class CloseParenSymbol2 extends LetterListMarker {
   /**
    * List marker that draws ')' in the default symbol font.
    */
   CloseParenSymbol2() {
      super(SymbolFont.DEFAULT, ')', 4);
   }
}
