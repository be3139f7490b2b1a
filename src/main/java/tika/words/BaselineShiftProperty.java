/*
 * Defines baseline-shift, initially BASELINE, accepting a term of type code 3, 4 or 5 or the SUB
 * or SUPER keyword.
 */
package tika.words;

final class BaselineShiftProperty extends SingleTermProperty {

   BaselineShiftProperty() {
      super("baseline-shift", false, CssValue.BASELINE);
   }

   @Override
   protected final boolean isValid(CssValue v) {
      return v.getType() == 3 || v.getType() == 4 || v.getType() == 5 || v.isSameAs(CssValue.SUB) || v.isSameAs(CssValue.SUPER);
   }
}
