/*
 * Defines border-collapse, initially SEPARATE and built with true as its second argument,
 * accepting only COLLAPSE or SEPARATE.
 */
package tika.words;

final class BorderCollapseProperty extends SingleTermProperty {

   BorderCollapseProperty() {
      super("border-collapse", true, CssValue.SEPARATE);
   }

   @Override
   protected final boolean isValid(CssValue v) {
      return v.isSameAs(CssValue.COLLAPSE) || v.isSameAs(CssValue.SEPARATE);
   }
}
