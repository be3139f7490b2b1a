/*
 * Base for shorthands built from width, style and color longhands that subclass getters supply.
 * composeValue packs the first term of each declared longhand, or null for a missing one, into a
 * LinearGradient in that order, and getLonghands lists the same three.
 */
package tika.words;

abstract class ThreeSideShorthand extends RepeatingValueParser {

   protected ThreeSideShorthand(String name) {
      super(name, false);
   }

   @Override
   protected final PropertyValue composeValue(CssDeclarations sh) {
      Declaration w = sh.getDeclaration(getWidthProperty().getName());
      Declaration s = sh.getDeclaration(getStyleProperty().getName());
      Declaration c = sh.getDeclaration(getColorProperty().getName());
      return new LinearGradient(w != null ? w.getValue().getFirstTerm() : null, s != null ? s.getValue().getFirstTerm() : null, c != null ? c.getValue().getFirstTerm() : null);
   }

   @Override
   protected final SymbolHandle[] getLonghands() {
      // Handles are created on the first call and reused, so the getters must already return their
      // final properties by then.
      if(cachedValues != null) {
         return cachedValues;
      } else {
         cachedValues = new SymbolHandle[] {new SymbolHandle(this.getWidthProperty(), false), new SymbolHandle(this.getStyleProperty(), false), new SymbolHandle(this.getColorProperty(), false)};
         return cachedValues;
      }
   }

   protected abstract FamilyRule getWidthProperty();

   protected abstract FamilyRule getStyleProperty();

   protected abstract FamilyRule getColorProperty();

   private SymbolHandle[] cachedValues;
}
