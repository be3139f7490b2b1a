/*
 * Marks a tab run that dispatches to visitTab and reads its leader from the underlying span.
 */
package tika.words;

final class TabRun2 extends TextRun5 {
   TabRun2(DocumentNode part) throws Exception {
      super(part);
   }

   @Override
   final void accept(ElementVisitor2 visitor) throws Exception {
      visitor.visitTab(this);
   }

   final int getLeader() {
      return ((SpanEntity)this.element).getLeader();
   }
}
