/*
 * Base for color properties: one term, a null initial value, valid for type code 2 or TRANSPARENT.
 */
package tika.words;

abstract class ColorValueProperty extends SingleTermProperty {

   protected ColorValueProperty(String name) {
      super(name, false, (CssValue)null);
   }

   @Override
   protected final boolean isValid(CssValue v) {
      return v.getType() == 2 || v.isSameAs(CssValue.TRANSPARENT);
   }
}
