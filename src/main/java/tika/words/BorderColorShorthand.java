/*
 * Makes border-color a four-side shorthand over the StyleSheet's top, right, bottom and left
 * border colors.
 */
package tika.words;

final class BorderColorShorthand extends FourSideShorthand {

   BorderColorShorthand(StyleSheet p) {
      super("border-color");
      this.properties = p;
   }

   @Override
   protected final SymbolHandle getTopSide() {
      // Each call builds a new SymbolHandle with true as its flag, unlike ThreeSideShorthand,
      // which caches its handles and passes false.
      return new SymbolHandle(this.properties.getBorderTopColor(), true);
   }

   @Override
   protected final SymbolHandle getRightSide() {
      return new SymbolHandle(this.properties.getBorderRightColor(), true);
   }

   @Override
   protected final SymbolHandle getBottomSide() {
      return new SymbolHandle(this.properties.getBorderBottomColor(), true);
   }

   @Override
   protected final SymbolHandle getLeftSide() {
      return new SymbolHandle(this.properties.getBorderLeftColor(), true);
   }

   private StyleSheet properties;
}
