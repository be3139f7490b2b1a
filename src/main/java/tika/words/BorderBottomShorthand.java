/*
 * Makes border-bottom a three-part shorthand whose width, style and color longhands are the
 * StyleSheet's bottom-border properties, read through the stored StyleSheet each time a getter
 * runs.
 */
package tika.words;

final class BorderBottomShorthand extends ThreeSideShorthand {

   BorderBottomShorthand(StyleSheet p) {
      super("border-bottom");
      this.properties = p;
   }

   @Override
   protected final FamilyRule getWidthProperty() {
      return this.properties.getBorderBottomWidth();
   }

   @Override
   protected final FamilyRule getStyleProperty() {
      return this.properties.getBorderBottomStyle();
   }

   @Override
   protected final FamilyRule getColorProperty() {
      return this.properties.getBorderBottomColor();
   }

   private StyleSheet properties;
}
