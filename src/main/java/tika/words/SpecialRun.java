/*
 * Sends itself to the visitor's visitSpecial hook.
 */
package tika.words;

final class SpecialRun extends TextRun5 {
   SpecialRun(DocumentNode part) throws Exception {
      super(part);
   }

   @Override
   final void accept(ElementVisitor2 visitor) throws Exception {
      visitor.visitSpecial(this);
   }
}
