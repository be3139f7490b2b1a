/*
 * Defines background-image, initially NONE, accepting a term of type code 6 or the NONE keyword.
 */
package tika.words;

final class BackgroundImageProperty extends SingleTermProperty {

   BackgroundImageProperty() {
      super("background-image", false, CssValue.NONE);
   }

   @Override
   protected final boolean isValid(CssValue v) {
      return v.getType() == 6 || v.isSameAs(CssValue.NONE);
   }
}
