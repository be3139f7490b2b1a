/*
 * Parses background-position from one or two terms into a BackgroundPositionPair whose first term
 * is horizontal and second vertical. The horizontal test accepts type codes 3, 4 and 5 or LEFT,
 * CENTER, RIGHT; the vertical test accepts the same codes with TOP, CENTER, BOTTOM.
 */
package tika.words;

import gti.cn.tika.words.ref.RefInt;

final class BackgroundPositionProperty extends FamilyRule {

   BackgroundPositionProperty() {
      super("background-position", false, new BackgroundPositionPair(CssValue.INITIAL_POSITION, CssValue.INITIAL_POSITION));
   }

   @Override
   final Declaration parseDeclaration(TermList src, int srcIndex, boolean useConsumer, RefInt tokensConsumed) {
      // tokensConsumed is reset first so that every null return reports zero terms used.
      tokensConsumed.set(0);
      if(srcIndex >= src.getCount()) {
         return null;
      } else {
         Declaration d = null;
         // A two-term pair is tried before a single term: at srcIndex 0 of "left top red" this
         // consumes 2, while "top left" fails both tests and consumes 0.
         if(isHorizontalPosition(src.get(srcIndex)) && srcIndex + 1 < src.getCount() && isVerticalPosition(src.get(srcIndex + 1)) && (d = this.tryCreateDeclaration(new TermList(src.get(srcIndex), src.get(srcIndex + 1)), useConsumer)) != null) {
            tokensConsumed.set(2);
         }

         // Runs only when no pair was formed or tryCreateDeclaration rejected it, and then
         // consumes just the first term.
         if(d == null && isHorizontalPosition(src.get(srcIndex)) && (d = this.tryCreateDeclaration(new TermList(src.get(srcIndex)), useConsumer)) != null) {
            tokensConsumed.set(1);
         }

         return d;
      }
   }

   @Override
   final Declaration createDefaultDeclaration(boolean useConsumer) {
      return new Property(this.getName(), new BackgroundPositionPair(CssValue.DEFAULT, CssValue.DEFAULT), useConsumer);
   }

   @Override
   protected final PropertyValue parseValue(TermList src) {
      BackgroundPositionPair v = null;
      switch(src.getCount()) {
      case 1:
         if(isHorizontalPosition(src.get(0))) {
            // A single horizontal term gets CENTER as its vertical half; term counts other than
            // one or two return null.
            v = new BackgroundPositionPair(src.get(0), CssValue.CENTER);
         }
         break;
      case 2:
         if(isHorizontalPosition(src.get(0)) && isVerticalPosition(src.get(1))) {
            v = new BackgroundPositionPair(src.get(0), src.get(1));
         }
      }

      return v;
   }

   private static boolean isHorizontalPosition(CssValue v) {
      return v.getType() == 4 || v.getType() == 5 || v.isSameAs(CssValue.LEFT) || v.isSameAs(CssValue.CENTER) || v.isSameAs(CssValue.RIGHT) || v.getType() == 3;
   }

   private static boolean isVerticalPosition(CssValue v) {
      return v.getType() == 4 || v.getType() == 5 || v.isSameAs(CssValue.TOP) || v.isSameAs(CssValue.CENTER) || v.isSameAs(CssValue.BOTTOM) || v.getType() == 3;
   }
}
