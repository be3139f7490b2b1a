/*
 * Defines background-repeat, initially REPEAT, accepting only REPEAT, REPEAT_X, REPEAT_Y or
 * NO_REPEAT as its single term.
 */
package tika.words;

final class BackgroundRepeatProperty extends SingleTermProperty {

   BackgroundRepeatProperty() {
      super("background-repeat", false, CssValue.REPEAT);
   }

   @Override
   protected final boolean isValid(CssValue v) {
      return v.isSameAs(CssValue.REPEAT) || v.isSameAs(CssValue.REPEAT_X) || v.isSameAs(CssValue.REPEAT_Y) || v.isSameAs(CssValue.NO_REPEAT);
   }
}
