/*
 * Marks a plain text run that dispatches to visitTextRun and has its own rules for reversal and
 * breaking.
 */
package tika.words;

final class TextRun4 extends TextRun5 {
   TextRun4(DocumentNode part) throws Exception {
      super(part);
   }

   TextRun4(DocumentNode part, String nlChar) throws Exception {
      super(part, nlChar);
   }

   @Override
   final void accept(ElementVisitor2 visitor) throws Exception {
      visitor.visitTextRun(this);
   }

   @Override
   final boolean isReversed() {
      // Only fit-text runs with two or more characters count as reversed.
      return this.text.length() > 1 && this.getProps().isFitText();
   }

   @Override
   final boolean isBreakable() throws Exception {
      if(this.getProps().isHidden()) {
         return false;
      } else {
         // Hidden runs never break; otherwise the props text must be non-empty, and the run breaks
         // when its first character is not 0 or its width is not 0.
         return this.getProps().getText().charAt(0) != 0 || this.getProps().getWidth3() != 0;
      }
   }
}
