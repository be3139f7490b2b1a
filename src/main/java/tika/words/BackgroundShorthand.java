/*
 * Treats background as a shorthand over five longhands taken from the StyleSheet: color, image,
 * repeat, attachment and position. composeValue builds one LinearGradient from whichever longhands
 * are declared, and getLonghands lists them in that same order.
 */
package tika.words;

final class BackgroundShorthand extends RepeatingValueParser {

   BackgroundShorthand(StyleSheet p) {
      super("background", false);
      this.properties = p;
   }

   @Override
   protected final PropertyValue composeValue(CssDeclarations sh) {
      Declaration clr = sh.getDeclaration(this.properties.getBackgroundColor().getName());
      Declaration img = sh.getDeclaration(this.properties.getBackgroundImage().getName());
      Declaration rep = sh.getDeclaration(this.properties.getBackgroundRepeat().getName());
      Declaration att = sh.getDeclaration(this.properties.getBackgroundAttachment().getName());
      Declaration posP = sh.getDeclaration(this.properties.getBackgroundPosition().getName());
      if(posP != null) {
         posP.getValue();
      }

      // Absent longhands are passed as null; the position declaration's value must be a
      // BackgroundPositionPair, or the cast throws ClassCastException.
      return new LinearGradient(clr != null?clr.getValue().getFirstTerm():null, img != null?img.getValue().getFirstTerm():null, rep != null?rep.getValue().getFirstTerm():null, att != null?att.getValue().getFirstTerm():null, posP != null?(BackgroundPositionPair)posP.getValue():null);
   }

   @Override
   protected final SymbolHandle[] getLonghands() {
      // The array is built on the first call and the same instance is returned afterwards, so the
      // StyleSheet getters are read only once.
      if(cachedValues != null) {
         return cachedValues;
      } else {
         cachedValues = new SymbolHandle[] {new SymbolHandle(this.properties.getBackgroundColor(), false), new SymbolHandle(this.properties.getBackgroundImage(), false), new SymbolHandle(this.properties.getBackgroundRepeat(), false), new SymbolHandle(this.properties.getBackgroundAttachment(), false), new SymbolHandle(this.properties.getBackgroundPosition(), false)};
         return cachedValues;
      }
   }

   private StyleSheet properties;
   private SymbolHandle[] cachedValues;
}
